// Stand-in for ObjectBox's Transaction: rows live in the store's memory, so a transaction holds nothing.
package io.objectbox;

/**
 * Has no commit, abort or close, unlike ObjectBox's Transaction.
 */
public class Transaction {
}
