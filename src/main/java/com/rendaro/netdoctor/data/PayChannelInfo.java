/*
 * Holds payment figures and two title strings as text, with getters and setters that pass them
 * through. One helper also reads freeMoney as a BigDecimal.
 */
package com.rendaro.netdoctor.data;

import com.rendaro.common.helper.StringParser;

import java.math.BigDecimal;

public class PayChannelInfo {
  private String titleOneLeft;
  private String titleOneRight;
  private String freeMoney;
  private String bonusPointsPay;
  private String cardPay;
  private String couponPay;
  private String otherPay;

  public String getOtherPay() {
    return otherPay;
  }

  public void setOtherPay(String otherPay) {
    this.otherPay = otherPay;
  }

  public String getCardPay() {
    return cardPay;
  }

  public void setCardPay(String cardPay) {
    this.cardPay = cardPay;
  }

  public String getFreeMoney() {
    return freeMoney;
  }
  /**
   * Parses the current freeMoney string on every call through StringParser.parseBigDecimal, so the
   * result follows the latest setFreeMoney. What comes back for null or non-numeric text is
   * decided by that parser, not here.
   */
  public BigDecimal getFreeMoneyNum(){
    return StringParser.parseBigDecimal(getFreeMoney());
  }
  public void setFreeMoney(String freeMoney) {
    this.freeMoney = freeMoney;
  }


  public String getCouponPay() {
    return couponPay;
  }

  public void setCouponPay(String couponPay) {
    this.couponPay = couponPay;
  }

  public String getBonusPointsPay() {
    return bonusPointsPay;
  }

  public void setBonusPointsPay(String bonusPointsPay) {
    this.bonusPointsPay = bonusPointsPay;
  }

  public String getTitleOneLeft() {
    return titleOneLeft;
  }

  public void setTitleOneLeft(String titleOneLeft) {
    this.titleOneLeft = titleOneLeft;
  }

  public String getTitleOneRight() {
    return titleOneRight;
  }

  public void setTitleOneRight(String titleOneRight) {
    this.titleOneRight = titleOneRight;
  }
}
