/*
 * Lets a screen tell, per Context, whether its main tab needs a notification marker and whether
 * selecting it removes it.
 */
package com.brabevel.mobile.doctorclient.i;

import android.content.Context;

public interface IIndicateMainTabNotification {

    public boolean isNeedIndicateMainScreenTabNotification(Context context);

    public boolean removeRedPointhOnSelected(Context context);
}
