/*
 * Base type for notification styles; each subclass implements apply to attach itself.
 */
package notification;

import core.ObjectPool;

public abstract class NotificationStyle {
    /**
     * Attaches this style to the Notification.Builder held in builder.builder.
     */
    public abstract void apply(ObjectPool builder);
}
