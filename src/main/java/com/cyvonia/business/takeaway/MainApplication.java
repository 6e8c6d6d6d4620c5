/*
 * Application entry point that hands its lifecycle to the named delegate class, with Tinker
 * loading enabled for every patch type.
 */
package com.cyvonia.business.takeaway;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class MainApplication extends TinkerApplication {

    public MainApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.cyvonia.business.takeaway.TakeawayApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);

    }
}
