/*
 * Reply body wrapping a read-only list of ads, filled by decoding.
 */
package com.belnorex.yyad.model;

import com.belnorex.yyad.addata.AdData;

import java.util.List;

public class AdListResponse {
  private List<AdData> ads;

  public List<AdData> getAds() {
    return ads;
  }
}
