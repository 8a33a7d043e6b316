// Stand-in for the vendor UI SDK's miuix.animation.IFolme (not published on any registry): the
// animation styles of a view.
package miuix.animation;

public interface IFolme {
    ITouchStyle touch();
}
