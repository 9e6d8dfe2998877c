/*
 * Holds one row of the challenge ranking list. A team or header row carries rank, team name,
 * value, images, move count and an own-team flag; a description row carries icon, title and text.
 * Each constructor sets only some fields, and the rest keep Java defaults of null, 0 and false.
 * ChallengeRankingAdapter relies on these defaults: a null challenge text means a team or header
 * row, and a resource image of 0 shows the rank as text.
 */
package com.brasadex.elliscar.ui.Challenge;

public class ChallengeRankingObject {
  private String position;
  private String text;
  private String topicValue;
  private int positionImage;
  private int resourceImage;
  private int places;
  private boolean isYourTeam;
  private String challenge;
  private String challenge_title;
  private int challenge_icon;

  public ChallengeRankingObject(String position, String text, String topicValue, int resourceImage, int positionImage, int places) {
    this.position = position;
    this.text = text;
    this.topicValue = topicValue;
    this.resourceImage = resourceImage;
    this.positionImage = positionImage;
    this.places = places;
  }

  /**
   * Used for the user's team at rank 1, combining the winner image with the own-team highlight.
   */
  public ChallengeRankingObject(String position, String text, String topicValue, int resourceImage, boolean isYourTeam, int positionImage, int places) {
    this.position = position;
    this.text = text;
    this.topicValue = topicValue;
    this.resourceImage = resourceImage;
    this.positionImage = positionImage;
    this.isYourTeam = isYourTeam;
    this.places = places;
  }

  /**
   * Leaves the resource image at 0. ChallengeFragment5 uses it for plain team rows and, with
   * position image -2 and places 0, for the header.
   */
  public ChallengeRankingObject(String position, String text, String topicValue, int positionImage, int places) {
    this.position = position;
    this.text = text;
    this.topicValue = topicValue;
    this.positionImage = positionImage;
    this.places = places;
  }

  public ChallengeRankingObject(String position, String text, String topicValue, boolean isYourTeam, int positionImage, int places) {
    this.position = position;
    this.text = text;
    this.topicValue = topicValue;
    this.isYourTeam = isYourTeam;
    this.positionImage = positionImage;
    this.places = places;
  }

  /**
   * Only description rows set the challenge text, and the adapter treats any non-null text as a
   * description row.
   */
  public ChallengeRankingObject(int challenge_icon, String challenge_title, String challenge) {
    this.challenge = challenge;
    this.challenge_title = challenge_title;
    this.challenge_icon = challenge_icon;
  }

  public String getChallengeText() {
    return this.challenge;
  }

  public String getChallengeTitle() {
    return this.challenge_title;
  }

  /**
   * Returns a new array on each call, ordered team name, rank, value, which is not the
   * constructor's argument order.
   */
  public String[] getText() {
    return new String[] { this.text, this.position, this.topicValue };
  }

  public int getImageResource() {
    return this.resourceImage;
  }

  public int getChallengeIcon() {
    return this.challenge_icon;
  }

  public int getPositionImage() {
    return this.positionImage;
  }

  public boolean getYourTeam() { return this.isYourTeam; }

  public int getPlaces() { return this.places; }
}
