/*
 * Callbacks for editing or deleting a comment, given with its list position.
 */
package com.jalroza.agrinet.module.comments;

public interface CommentActionListener {
    void onEdit(Comment comment, int pos);

    void onDelete(Comment comment, int pos);
}
