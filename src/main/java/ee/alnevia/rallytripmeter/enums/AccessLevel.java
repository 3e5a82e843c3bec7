/*
 * Four access kinds, named after create, read, update and delete.
 */
package ee.alnevia.rallytripmeter.enums;

public enum AccessLevel {
    CREATE, READ, UPDATE, DELETE
}
