/*
 * Declares one source of instances, each of them fetched through get().
 */
package inject

interface InstanceProvider {
	fun get(): Any
}
