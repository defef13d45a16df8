// A small working replacement for the Banner library's click listener (not served by any registry reached here).
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
