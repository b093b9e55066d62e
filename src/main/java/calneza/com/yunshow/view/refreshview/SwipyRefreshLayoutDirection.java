/*
 * Refresh directions, each tied to a fixed integer code so that a stored number can be mapped back
 * to a direction.
 */
package calneza.com.yunshow.view.refreshview;

public enum SwipyRefreshLayoutDirection {
    TOP(0),
    BOTTOM(1),
    BOTH(2);

    private int mValue;

    SwipyRefreshLayoutDirection(int value) {
        this.mValue = value;
    }

    public static SwipyRefreshLayoutDirection getFromInt(int value) {
        for (SwipyRefreshLayoutDirection direction: SwipyRefreshLayoutDirection.values()) {
            if (direction.mValue == value) {
                return direction;
            }
        }
        // Any unmatched code, such as 7, falls back to BOTH instead of failing.
        return BOTH;
    }
}
