package com.renvifen.core.util;

import com.cydero.functional.Function;

import java.util.Arrays;
import java.util.Random;

public class Utils {

    /**
     * Returns a new array holding the elements of the first array followed by those of the second.
     */
    public static int[] concat(int[] a, int[] b) {
        int aLen = a.length;
        int bLen = b.length;
        // The copy is padded to the full length, and the tail is then filled from b.
        int[] c = Arrays.copyOf(a, aLen + bLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }


    /**
     * Similar to Random un-weighted or weighted, but rather it contacts the given function
     * to obtain the probability distribution function required. Then it chooses a random number.
     * The higher the return value of the function, the higher will be the probability of that
     * parameter being chosen.
     *
     * @param startIndex                        int value, start with zero or more
     * @param stopIndex                         int value, stop index value, must be larger than startIndexValue
     * @param probabilityDistributionFunction   Function<Integer, Integer>, required and recommended input
     * @return int index chosen at random
     */
    public static int random(int startIndex,
                             int stopIndex,
                             Function<Integer, Integer> probabilityDistributionFunction) {
        // Sums the weights over the inclusive range. Each index is then picked with probability
        // weight / total. Example: weights 1 and 3 give a total of 4, so index 1 comes up three
        // times in four.
        double totalWeight = 0;

        for (int i = startIndex; i <= stopIndex; i++) {
            totalWeight += probabilityDistributionFunction.evaluate(i);
        }

        Random r = new Random();
        double randomDouble = r.nextDouble() * totalWeight;

        int index = startIndex;
        randomDouble -= probabilityDistributionFunction.evaluate(index);
        // Walks forward until the draw drops below zero. With a draw of 2.5: 2.5 - 1 = 1.5 moves
        // on, and 1.5 - 3 < 0 stops at index 1. An index with zero weight is always stepped past.
        while (randomDouble >= 0) {
            index++;
            randomDouble -= probabilityDistributionFunction.evaluate(index);
        }

        return index;
    }
}
