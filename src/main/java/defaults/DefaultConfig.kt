/*
 * An empty configuration class that is built without arguments and holds no state.
 */
package defaults

class DefaultConfig
