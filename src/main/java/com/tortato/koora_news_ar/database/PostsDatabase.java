/*
 * Room database whose only entity is Post, stored in the file posts-database. getAppDatabase
 * builds it on first use and then returns the same instance; it is synchronized, so concurrent
 * first calls cannot build two.
 */
package com.tortato.koora_news_ar.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.tortato.koora_news_ar.models.post.Post;

@Database(entities = {Post.class}, version = 1, exportSchema = false)
public abstract class PostsDatabase extends RoomDatabase {

    private static PostsDatabase instance;

    public abstract PostsDao postsDao();

    public static synchronized PostsDatabase getAppDatabase(Context context) {
        if (instance == null) {
            // The application context is used, so the singleton never holds the caller's activity.
            instance = Room.databaseBuilder(context.getApplicationContext(), PostsDatabase.class, "posts-database").build();
        }
        return instance;
    }
}
