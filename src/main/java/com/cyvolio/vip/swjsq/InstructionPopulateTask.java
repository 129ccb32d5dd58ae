/*
 * A Runnable that copies the activity's list into its eight text views. Entry i puts its key into
 * one of the first four views and its value into the matching view of the last four.
 */
package com.cyvolio.vip.swjsq;

/**
 * List item text population task.
 */
class InstructionPopulateTask implements Runnable {

    final InstructionActivity owner;

    InstructionPopulateTask(InstructionActivity activity) {
        owner = activity;
    }

    @Override
    public void run() {
        KeyValue pair;
        for (int i=0; i<owner.list.size(); ++i) {
            pair = owner.list.get(i);
            // Only indexes 0 to 3 are shown. For example, entry 2 fills textThree and textSeven,
            // and in a list of six, entries 4 and 5 are skipped. A shorter list leaves the
            // remaining views as they were.
            switch (i) {
            case 0:
                owner.textOne.setText(pair.key);
                owner.textFive.setText(pair.value);
                break;
            case 1:
                owner.textTwo.setText(pair.key);
                owner.textSix.setText(pair.value);
                break;
            case 2:
                owner.textThree.setText(pair.key);
                owner.textSeven.setText(pair.value);
                break;
            case 3:
                owner.textFour.setText(pair.key);
                owner.textEight.setText(pair.value);
                break;
            default:
                break;
            }
        }
    }
}
