/*
 * Lets code name flow.Stream as SourceStream, since both are one type.
 */
package source

typealias SourceStream = flow.Stream
