/*
 * A checked exception with no members of its own beyond Exception's.
 */
package com.library.exception;

public class MagazineNotFoundInDatabaseException extends Exception {

}
