/*
 * Orders User objects by their sort key for an alphabetical list, placing the "#" key after every
 * other key.
 */
package com.talsarix.meixin.agent.util;

import com.talsarix.meixin.agent.entity.User;

import java.util.Comparator;

public class LetterComparator implements Comparator {

    /**
               * 根据拼音来排列ListView里面的数据类
               */
        @Override
        public int compare(Object lhs, Object rhs) {
            int result = 0;
            // Both arguments are cast to User, so any other element type throws
            // ClassCastException.
            result = compareByKey((User) lhs, (User) rhs);
            return result;
        }

        public int compareByKey(User user1, User user2) {
            // "#" sorts after every letter; two "#" keys compare equal.
            // Otherwise plain string order applies.
            if (user1.getSort().equals("#") && user2.getSort().equals("#")) {
                return 0;
            } else if (user2.getSort().equals("#")) {
                return -1;
            } else if (user1.getSort().equals("#")) {
                return 1;
            }else {
                // compareTo orders by char value and is case-sensitive, so "B" comes before "a".
                return user1.getSort().compareTo(user2.getSort());
            }
        }
}
