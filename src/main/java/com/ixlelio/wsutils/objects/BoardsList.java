package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

/**
 * The boards of the logged-in user.
 */
public class BoardsList {

    private ArrayList<Board> boards;

    public ArrayList<Board> getBoards() {
        return boards;
    }
}
