// Stand-in for the vendor UI SDK's miuix BaseTrigger (not published on any registry): the actions a
// SpringBackLayout runs when it is pulled past its top (refresh) or bottom (load more). The layout
// here cannot be pulled past its ends, so an action starts only through startIndeterminateAction;
// it runs through its callbacks and is finished by the caller's notify* calls.
package miuix.springback.trigger;

import miuix.springback.view.SpringBackLayout;

public abstract class BaseTrigger {
    public void addAction(Action action) {
    }

    public void attach(SpringBackLayout layout) {
    }

    public abstract static class Action {
        private boolean running;

        /** triggerPoint: how far (px) the layout must be pulled to trigger the action. */
        protected Action(int triggerPoint) {
        }

        protected abstract void onEntered();

        protected abstract void onActivated();

        protected abstract void onTriggered();

        protected abstract void onExit();

        protected abstract void onFinished();

        void start() {
            if (!running) {
                running = true;
                onEntered();
                onActivated();
                onTriggered();
            }
        }

        void finish() {
            if (running) {
                running = false;
                onFinished();
                onExit();
            }
        }
    }

    /** An action at the top that runs until the caller says it is done, e.g. a refresh. */
    public abstract static class IndeterminateAction extends Action {
        public IndeterminateAction(int triggerPoint) {
            super(triggerPoint);
        }

        /** Starts the action as if the layout had been pulled to it. */
        public void startIndeterminateAction() {
            start();
        }

        public void notifyLoadComplete() {
            finish();
        }

        public void notifyLoadFail() {
            finish();
        }
    }

    /** An action at the bottom, e.g. loading the next page; it can be told there is no more. */
    public abstract static class IndeterminateUpAction extends Action {
        public IndeterminateUpAction(int triggerPoint) {
            super(triggerPoint);
        }

        public void notifyLoadComplete() {
            finish();
        }

        public void notifyLoadFail() {
            finish();
        }

        public void notifyActionNoData() {
            finish();
        }
    }
}
