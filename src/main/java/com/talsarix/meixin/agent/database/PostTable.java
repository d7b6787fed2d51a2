/*
 * Holds the create statement for the t_post table, which stores one row per post with its
 * category, author, text, media, counters and freshness flags. Because of "if not exists", running
 * the statement again leaves an existing table untouched.
 */
package com.talsarix.meixin.agent.database;

public class PostTable {
    private static String tableName = "t_post";
    /**
     * post_id is UNIQUE and not null. Inserting a second row with the same post_id, or a row
     * without one, fails. Each row also gets an autoincrement _id.
     */
    public static final String createTableSql = "create table if not exists " + tableName + " (_id integer primary key autoincrement" +
            ", post_id integer UNIQUE not null" +
            ", category integer" +
            ", is_choice integer" +
            ", order_number integer" +
            ", kind_id integer" +
            ", kind_name text" +
            ", title text" +
            ", text text" +
            ", url text" +
            ", image text" +
            ", author_id integer" +
            ", author_preferred_name text" +
            ", author_portrait text" +
            ", referer text" +
            ", created_at text" +
            ", like_count integer" +
            ", comment_count integer" +
            ", read_count integer" +
            ", forward_count integer" +
            ", is_new_server integer" +
            ", native_created_at text" +
            ", is_new_native integer" +
            ");";
}
