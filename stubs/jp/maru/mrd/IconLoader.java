// Stand-in for the icon-ad SDK's loader; the app only declares fields of this type.
package jp.maru.mrd;

public class IconLoader<T> {
}
