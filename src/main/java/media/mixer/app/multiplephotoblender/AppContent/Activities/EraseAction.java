/*
 * A callback with one method, onAction, taking and returning nothing.
 */
package media.mixer.app.multiplephotoblender.AppContent.Activities;

interface EraseAction {

    void onAction();
}
