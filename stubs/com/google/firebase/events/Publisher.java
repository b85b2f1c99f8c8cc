// Stand-in for Firebase common (no registry serves it): the events publisher, used only as a parameter type.
package com.google.firebase.events;

/**
 * Declares no methods here, unlike Firebase's Publisher, which declares publish(Event).
 */
public interface Publisher {
}
