/*
 * Unit tests that need no screen or server. CharacterParser turns Chinese characters into pinyin
 * and leaves all other characters as they are. LetterComparator orders users by their sort letter
 * and puts "#" after every letter.
 */
package com.talsarix.meixin.agent.contacts;

import static org.junit.Assert.assertEquals;

import com.talsarix.meixin.agent.entity.User;
import com.talsarix.meixin.agent.util.CharacterParser;
import com.talsarix.meixin.agent.util.LetterComparator;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules the A–Z contact lists rest on: pinyin spelling and the order of the index letters. */
public class PinyinOrderTest {

    @Test
    public void chineseIsSpelledInPinyinAndOtherCharactersStay() {
        CharacterParser parser = CharacterParser.getInstance();
        // 张三a becomes zhangsana: lowercase, no space between syllables, with the Latin a kept.
        assertEquals("zhangsana", parser.toPinyin("张三a"));
        assertEquals("Wang Wu 3", parser.toPinyin("Wang Wu 3"));
    }

    @Test
    public void lettersSortAlphabeticallyAndHashLastWhateverTheInputOrder() {
        // A1 stays before A2, so users with the same letter keep their input order, because
        // Collections.sort is stable.
        assertEquals("A1 A2 L Z #", sorted("#", "Z", "A1", "L", "A2"));
        assertEquals("A #", sorted("#", "A"));
        // The same pair in both input orders must give the same result, so "#" goes last whichever
        // side it starts on.
        assertEquals("A #", sorted("A", "#"));
    }

    /**
     * Each key's first character becomes the sort letter and the whole key becomes the nickname,
     * so the joined nicknames show the order the sort produced.
     */
    private static String sorted(String... keys) {
        List<User> users = new ArrayList<>();
        for (String key : keys) {
            User user = new User();
            user.setSort(key.substring(0, 1));
            user.setNickName(key);
            users.add(user);
        }
        Collections.sort(users, new LetterComparator());
        StringBuilder sb = new StringBuilder();
        for (User user : users) {
            sb.append(sb.length() > 0 ? " " : "").append(user.getNickName());
        }
        return sb.toString();
    }
}
