/*
 * Builds a banner from its JSON object in one of two shapes, chosen by the ad format. With
 * "string" it keeps left, right and bottom texts and an action URL. With "array" and a "divided"
 * banner format it wraps two sub-objects as BannerPart halves. Fields the chosen shape does not
 * fill stay null, so callers must know which getters apply.
 */
package com.garlano.magmanager.model;

import com.garlano.magmanager.util.TargetSettingsUtils;

import org.json.JSONObject;

public class Banner {
  private final String TAG = "Banner";

  private String leftBannerString = null;
  private String rightBannerString = null;
  private String bottomBannerString = null;

  private String actionURL = null;

  private BannerPart leftTopPart;
  private BannerPart rightBottomPart;

  public Banner(JSONObject objBanner, String adFormat, String bannerFormat, BannerPosition position) {
    if (adFormat.equals("string")) {
      leftBannerString = objBanner.optString("left", null);
      rightBannerString = objBanner.optString("right", null);
      bottomBannerString = objBanner.optString("bottom", null);

      // A missing or empty url leaves actionURL null, unless the target setting points the banner
      // at the login scheme.
      if (objBanner.optString("url") == null || objBanner.optString("url").isEmpty()) {
        if (TargetSettingsUtils.BANNER_LINK_TO_LOGIN) {
          actionURL = "login://";
        }
      } else {
        actionURL = objBanner.optString("url");
      }
    }
    else if (adFormat.equals("array")) {
      if (bannerFormat.equals("full")) {
      } else if (bannerFormat.equals("divided")) {
        // Banners split into top and bottom halves by default, but a bottom-positioned banner
        // reads its left and right keys instead.
        String bp1 = "top";
        String bp2 = "bottom";

        if (position == BannerPosition.Bottom) {
          bp1 = "left";
          bp2 = "right";
        }

        leftTopPart = new BannerPart(objBanner.optJSONObject(bp1));
        rightBottomPart = new BannerPart(objBanner.optJSONObject(bp2));

      }
    }
  }

  public String getLeftBannerString() {
    return leftBannerString;
  }

  public String getRightBannerString() {
    return rightBannerString;
  }

  public String getBottomBannerString() {
    return bottomBannerString;
  }

  public String getActionURL() {
    return actionURL;
  }

  public BannerPart getLeftTopPart() {
    return leftTopPart;
  }

  public BannerPart getRightBottomPart() {
    return rightBottomPart;
  }
}
