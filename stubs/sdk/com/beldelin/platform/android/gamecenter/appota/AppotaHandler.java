/* Stand-in for the Appota market adapter: hears a sign-in's platform user, or a top-up's or
 * purchase's end (code -1, no user, when unpaid). */
package com.beldelin.platform.android.gamecenter.appota;

import com.beldelin.platform.android.Beldelin;

public interface AppotaHandler extends Beldelin.RegistListener {
}
