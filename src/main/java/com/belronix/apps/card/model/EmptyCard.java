/*
 * Declares a type with no members; CardList's blank field has this type.
 */
package com.belronix.apps.card.model;

public class EmptyCard {

}
