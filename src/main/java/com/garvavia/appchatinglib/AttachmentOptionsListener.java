/*
 * A one-method callback that receives the AttachmentOption passed to it on a click.
 */
package com.garvavia.appchatinglib;

public interface AttachmentOptionsListener {
    void onClick(AttachmentOption attachmentOption);
}
