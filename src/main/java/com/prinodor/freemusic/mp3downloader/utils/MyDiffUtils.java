/*
 * Compares two playlist lists position by position, for online and local entities. It reports the
 * indices where the id, name, song count or cover URL differ. Only the shared prefix is compared,
 * so extra items in the longer list are not reported. When nothing differs the result is [0],
 * never empty. Example: A=[p,q,r] and B=[p,q'] give [1]; two equal lists give [0].
 */
package com.prinodor.freemusic.mp3downloader.utils;

import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;

import java.util.ArrayList;
import java.util.List;

public class MyDiffUtils {

    public static List<Integer> getDiffPosition_Online(List<OnlinePlaylistEntity> data_A, List<OnlinePlaylistEntity> data_B) {
        ArrayList<Integer> newRange = new ArrayList<>();
        int size_A = data_A.size();
        int size_B = data_B.size();
        int smallSize = Math.min(size_A, size_B);

        for (int i = 0; i < smallSize; i++) {
            boolean shouldUpdate = false;
            // An exception here, such as equals called on a null name, is logged and leaves
            // shouldUpdate false, so that index is not reported.
            try {
                shouldUpdate =
                        !data_A.get(i).getPlaylistId().equals(data_B.get(i).getPlaylistId()) ||
                                !data_A.get(i).getName().equals(data_B.get(i).getName()) ||
                                data_A.get(i).getSongCount() != data_B.get(i).getSongCount() ||
                                !data_A.get(i).getCoverUrl().equals(data_B.get(i).getCoverUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (shouldUpdate) {
                newRange.add(i);
            }
        }

        // Index 0 is added here even when both lists are empty.
        if (newRange.size() == 0) {
            newRange.add(0);
        }
        return newRange;
    }

    /**
     * Unlike the online version, this one has no try, so a null field throws to the caller.
     */
    public static ArrayList<Integer> getDiffPosition_Local(List<LocalPlaylistEntity> data_A, List<LocalPlaylistEntity> data_B) {
        ArrayList<Integer> newRange = new ArrayList<>();
        int size_A = data_A.size();
        int size_B = data_B.size();
        int smallSize = Math.min(size_A, size_B);

        for (int i = 0; i < smallSize; i++) {
            boolean shouldUpdate =
                    !data_A.get(i).getPlaylistId().equals(data_B.get(i).getPlaylistId()) ||
                            !data_A.get(i).getName().equals(data_B.get(i).getName()) ||
                            data_A.get(i).getSongCount() != data_B.get(i).getSongCount() ||
                            !data_A.get(i).getCoverUrl().equals(data_B.get(i).getCoverUrl());


            if (shouldUpdate) {
                newRange.add(i);
            }
        }

        if (newRange.size() == 0) {
            newRange.add(0);
        }
        return newRange;
    }

}
