/*
 * Carries one notification about a resource onto a task queue as a job: a reset, a response, a
 * failure or a progress offset, depending on which constructor built it. Each constructor records
 * its kind, from 1 to 4, and only the fields that kind needs. When the queue runs the job,
 * execute() switches on the kind and calls the matching method on the resource's listener.
 */
package unnamed;

import com.sonyericsson.youtubeuploader.VideoUploader;

final class DeliveryTask extends Job {
    private Resource resource;
    private Response response;
    private Exception error;

    /**
     * Delivery progress information.
     */
    private long offset;
    private long length;

    /** Kind of notification, 1 to 4. */
    private int kind;

    /** Kind = 1. */
    public DeliveryTask(TaskQueue queue, Resource resource) {
        super(queue);
        this.resource = resource;
        this.kind = 1;
    }

    /** Kind = 2. */
    public DeliveryTask(TaskQueue queue, Resource resource, Response response) {
        super(queue);
        this.resource = resource;
        this.response = response;
        this.kind = 2;
    }

    /** Kind = 3. */
    public DeliveryTask(TaskQueue queue, Resource resource, Exception error) {
        super(queue);
        this.resource = resource;
        this.error = error;
        this.kind = 3;
    }

    /** Kind = 4. */
    public DeliveryTask(TaskQueue queue, Resource resource, long offset, long length) {
        super(queue);
        this.resource = resource;
        this.offset = offset;
        this.length = length;
        this.kind = 4;
    }

    public final void execute() {
        // The listener is read when the job runs, not when it is built, so whatever listener the
        // resource holds at that moment is the one notified.
        VideoUploader listener = resource.getListener();
        // Deliver error code, response, or progress report.
        switch (kind) {
            case 1:
            	listener.reset();
            	break;
            case 2:
                listener.onResponse(resource, response);
                break;
            // The stored exception is not handed on, because the failure callback takes no
            // arguments.
            case 3:
                listener.onFailure();
                break;
            case 4:
                // Only the offset reaches the listener; the second long given to this constructor
                // is kept but not passed.
                listener.onProgress(offset);
				break;
        }
    }
}
