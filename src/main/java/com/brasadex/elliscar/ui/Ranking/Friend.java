/*
 * Holds one friend's name, picture URL and two rank strings for FriendsAdapter, and orders friends
 * by rank1 for Collections.sort.
 */
package com.brasadex.elliscar.ui.Ranking;

public class Friend implements Comparable<Friend> {
    public String id;
    public String surname;
    public String profilePic;
    public String name;
    public String rank1;
    public String rank2;


    public Friend(String id, String name, String surname, String profilePic) {
        this.id = id;
        this.name = name;
        this.surname = surname;
        this.profilePic = profilePic;
    }

    public Friend(String id, String name, String surname, String profilePic, String rank1, String rank2) {
        this.id = id;
        this.name = name;
        this.surname = surname;
        this.profilePic = profilePic;
        this.rank1 = rank1;
        this.rank2 = rank2;
    }

    /**
     * Sorts in descending order of numeric rank1, so "7" comes before "3". If either rank1 is null
     * the two compare equal, and a non-numeric rank throws NumberFormatException.
     */
    @Override
    public int compareTo(Friend o) {
        if (rank1 != null && o.rank1 != null) {
            return Integer.valueOf(o.rank1) - Integer.valueOf(rank1);
        } else {
            return 0;
        }
    }
}
