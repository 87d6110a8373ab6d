/*
 * Empty class whose shown use is as an extra constructor parameter in CompletionHandler.
 */
package unnamed;

final class ConstructorMarker {
}
