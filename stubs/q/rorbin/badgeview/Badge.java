/*
 * Stand-in for badgeview's Badge (q.rorbin.badgeview, not served here): a small badge (a count or,
 * with empty text, a dot) drawn over the corner of a target view.
 */
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {

    /** Puts the badge on the target view. */
    Badge bindTarget(View target);

    /** Shows the badge with this text; empty text shows a plain dot. */
    Badge setBadgeText(String text);

    /** Space between the text and the badge's edge (in dp if isDpValue). */
    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setShowShadow(boolean showShadow);

    /** Distance of the badge from the target's top-right corner (in dp if isDpValue). */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    /** Hides the badge until text is set again. */
    void hide(boolean animate);
}
