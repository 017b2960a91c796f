// Stand-in for the Firebase SDK's ChildEventListener, which no registry here serves.
package com.google.firebase.database;

/**
 * previousChildName is the key of the child before, in key order, or null for the first.
 */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    void onCancelled(DatabaseError databaseError);
}
