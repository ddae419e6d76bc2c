/*
 * Maps the server's ad type strings to kinds and to the item class used to read each kind's items.
 * Several kinds share a class (SCRATCH and SCRATCH_CUSTOM, XZB_ONE and XZB_TWO, DLJ_H and DLJ_V),
 * so the class alone does not tell those kinds apart. parse is a linear, case-sensitive search
 * over values(), and getDataClass builds on it, so callers must handle null for a type string no
 * kind has.
 */
package com.belnorex.yyad;

import com.belnorex.yyad.addata.ActivityAdData;
import com.belnorex.yyad.addata.YouDaoAdData;
import com.belnorex.yyad.addata.BannerAdData;
import com.belnorex.yyad.addata.BaseAdItem;
import com.belnorex.yyad.addata.BlockAdData;
import com.belnorex.yyad.addata.CheckAdData;
import com.belnorex.yyad.addata.DljHAdData;
import com.belnorex.yyad.addata.FoundationAdData;
import com.belnorex.yyad.addata.GridAdData;
import com.belnorex.yyad.addata.HScrollAdData;
import com.belnorex.yyad.addata.IconAdData;
import com.belnorex.yyad.addata.LinkAdData;
import com.belnorex.yyad.addata.ListAdData;
import com.belnorex.yyad.addata.PublicityAdData;
import com.belnorex.yyad.addata.ScratchAdData;
import com.belnorex.yyad.addata.ShareMoneyAdData;
import com.belnorex.yyad.addata.TopicAdData;
import com.belnorex.yyad.addata.XzbAdData;

/**
 * The kinds of ads a position can carry. The value is the "type" an ad has in the server's data,
 * and each kind names the class its items are read as.
 */
public enum AdType {
  H_SCROLL("h_scroll", HScrollAdData.class),
  SCRATCH("scratch", ScratchAdData.class),
  SCRATCH_CUSTOM("scratch_custom", ScratchAdData.class),
  NOTICE("notice", IconAdData.class),
  BANNER("banner", BannerAdData.class),
  CHECK("check", CheckAdData.class),
  LIST("list", ListAdData.class),
  BLOCK("block", BlockAdData.class),
  LINK("link", LinkAdData.class),
  GRID("grid", GridAdData.class),
  PUBLICITY("publicity", PublicityAdData.class),
  XZB_ONE("xzb_one", XzbAdData.class),
  XZB_TWO("xzb_two", XzbAdData.class),
  DLJ_H("dlj_h", DljHAdData.class),
  DLJ_V("dlj_v", DljHAdData.class),
  YOU_DAO("you_dao", YouDaoAdData.class),
  ACTIVITY("activity", ActivityAdData.class),
  TOPIC("topic", TopicAdData.class),
  SHARE_MONEY("share_money", ShareMoneyAdData.class),
  FOUNDATION("foundation", FoundationAdData.class);

  private final String value;
  private final Class<? extends BaseAdItem> dataClass;

  AdType(String value, Class<? extends BaseAdItem> dataClass) {
    this.value = value;
    this.dataClass = dataClass;
  }

  public String getValue() {
    return value;
  }

  /**
   * Returns null for a value no kind has.
   */
  public static AdType parse(String value) {
    for (AdType type : values()) {
      // The constant's value is the receiver of equals, so a null argument returns null rather
      // than throwing. Example: parse("grid") gives GRID, while parse("Grid") gives null.
      if (type.value.equals(value)) {
        return type;
      }
    }
    return null;
  }

  public static Class<? extends BaseAdItem> getDataClass(String value) {
    AdType type = parse(value);
    // Example: getDataClass("dlj_v") returns DljHAdData.class, the same class as "dlj_h".
    return type == null ? null : type.dataClass;
  }
}
