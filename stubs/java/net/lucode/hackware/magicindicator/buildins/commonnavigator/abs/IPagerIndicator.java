// Stand-in for MagicIndicator's indicator interface
// (net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator), implemented by
// a View that lies over the tab titles. The navigator tells it where the titles are and where the
// pager is.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    /** The titles' bounds, in the indicator's coordinates, by index. */
    void onPositionDataProvide(List<Rect> titleBounds);
}
