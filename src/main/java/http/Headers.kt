/*
 * Holds all header names and values together in one flat string array.
 */
package http

class Headers(@JvmField val namesAndValues: Array<String>)
