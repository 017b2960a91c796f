// Stand-in for the Firebase SDK's DatabaseError, which no registry here serves.
package com.google.firebase.database;

/**
 * Why a listener was cancelled. The stand-in's tree has no access rules, so it cancels none.
 */
public class DatabaseError {
}
