// Stand-in for MagicIndicator's tab title interface
// (net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView), implemented by
// a View. onEnter and onLeave carry how far (0..1) the pager has moved onto or off this tab.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
