package com.zalvarel;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of the usernames banned from chatting in the live room being shown.
 */
public class BancatMananger {

    private static volatile BancatMananger mInstance;
    private final List<String> stringList = new ArrayList<>();

    private BancatMananger() {
    }

    public static BancatMananger getInstance() {
        if (mInstance == null) {
            synchronized (BancatMananger.class) {
                if (mInstance == null) {
                    mInstance = new BancatMananger();
                }
            }
        }
        return mInstance;
    }

    /**
     * The live list itself: callers clear, add to and remove from it.
     */
    public List<String> getStringList() {
        return stringList;
    }

    public void add(List<String> names) {
        stringList.addAll(names);
    }
}
