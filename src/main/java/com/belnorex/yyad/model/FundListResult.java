/*
 * Read-only model of a fund request reply: a list of fund entries filled by decoding.
 */
package com.belnorex.yyad.model;

import java.util.List;

public class FundListResult {
  private List<FundItemResult> funds;

  public List<FundItemResult> getFunds() {
    return funds;
  }

  /**
   * One fund; every figure, rates included, is kept as a string, so it shows exactly as the server
   * formats it and no arithmetic is done here.
   */
  public static class FundItemResult {
    private String name;
    private String fundType;
    private String sevenDayRate;
    private String yearRate;
    private String circle;
    private String desc1;
    private String desc2;

    public String getName() {
      return name;
    }

    public String getFundType() {
      return fundType;
    }

    public String getSevenDayRate() {
      return sevenDayRate;
    }

    public String getYearRate() {
      return yearRate;
    }

    public String getCircle() {
      return circle;
    }

    public String getDesc1() {
      return desc1;
    }

    public String getDesc2() {
      return desc2;
    }
  }
}
