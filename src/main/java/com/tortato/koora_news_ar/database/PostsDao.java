/*
 * Room access to the posts table: insertAll overwrites any row with the same id, and findByPostId
 * returns that row or null.
 */
package com.tortato.koora_news_ar.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.tortato.koora_news_ar.models.post.Post;

@Dao
public interface PostsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(Post... posts);

    @Query("SELECT * FROM posts WHERE id = :postId")
    Post findByPostId(int postId);
}
