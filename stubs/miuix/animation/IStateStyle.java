// Stand-in for the vendor UI SDK's miuix.animation.IStateStyle (not published on any registry):
// animates a target's properties to new values.
package miuix.animation;

public interface IStateStyle {
    /** Pairs of property name and target value, e.g. "scale", 0.8f, "alpha", 1f. */
    IStateStyle to(Object... propertyAndValues);
}
