/*
 * Keeps a process-wide list of captured card entries and a list of callbacks that can be told to
 * upload all cards or remove all cards. getInstance creates the single instance lazily. clear
 * empties the list and drops the instance, so the next getInstance starts over with an empty list
 * and no registered callbacks.
 */
package com.lorvavik.phone.ocr.takepic;

import com.lorvavik.phone.ocr.Listener.CardsCallBack;
import com.lorvavik.phone.ocr.beans.CardEntry;

import java.util.ArrayList;
import java.util.List;

public class TackAllCardsManager {
  private static TackAllCardsManager instance;
  private List<CardsCallBack>cardsCallBackList = new ArrayList<CardsCallBack>();

  public static TackAllCardsManager getInstance() {
    if (instance == null){
      synchronized (TackAllCardsManager.class){
        if (instance == null){
          instance = new TackAllCardsManager();
        }
      }
    }
    return instance;
  }

  /**
   * Callers get this list itself and change it in place.
   */
  private List<CardEntry> cardEntryList = new ArrayList<CardEntry>();

  public List<CardEntry> getCardEntryList() {
    return cardEntryList;
  }

  /**
   * A callback that is already registered, judged by equals, is not added again, so it is notified
   * only once.
   */
  public void putCallback(CardsCallBack callBack){
    if (!cardsCallBackList.contains(callBack)){
      cardsCallBackList.add(callBack);
    }
  }

  public void removeCallBack(CardsCallBack cardsCallBack){
    if (cardsCallBackList.contains(cardsCallBack)){
      cardsCallBackList.remove(cardsCallBack);
    }
  }

  public void notifyUpLoadAll(){
    for (int i = 0; i < cardsCallBackList.size(); i++) {
      cardsCallBackList.get(i).upLoadCallAll();
    }
  }
  public void notifyRemoveAll(){
    for (int i = 0; i < cardsCallBackList.size(); i++) {
      cardsCallBackList.get(i).removeCardsCall();
    }
  }

  /**
   * After this call, anyone still holding the old instance gets null from getCardEntryList.
   */
  public void clear(){
    if (cardEntryList != null){
      cardEntryList.clear();
      cardEntryList = null;
    }
    if (instance != null){
      instance = null;
    }
    System.gc();
  }
}
