/*
 * Singleton that assembles the lists of selection actions offered for each context. Each getter
 * unions a base set of reschedule, move and delete with extra actions via SetsKt.plus, then
 * sortByOrder sorts the result by ascending action id. Because duplicates collapse in the set
 * union, each action appears at most once, and the final order depends only on ids, not on set
 * order.
 */
package com.obnelor.reflog.widgets.selection;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public final class SelectionActionSets {
    public static final SelectionActionSets INSTANCE = new SelectionActionSets();

    private final Set<SelectionAction> getBaseActions() {
        Set actions;

        actions = SetsKt.setOf(new SelectionAction[] { SelectionAction.CHANGE_DATE, SelectionAction.MOVE_BOARD, SelectionAction.DELETE });
        return actions;
    }

    private final Set<SelectionAction> getPriorityAndDoneActions() {
        Set actions;

        actions = SetsKt.setOf(new SelectionAction[] { SelectionAction.CHANGE_PRIORITY, SelectionAction.MARK_AS_DONE, SelectionAction.CHANGE_TO_TASK, SelectionAction.CHANGE_TO_NOTE, SelectionAction.PIN_TO_NOTIFICATION });
        return actions;
    }

    // Sorts actions by their id
    private final List<SelectionAction> sortByOrder(Collection<? extends SelectionAction> actions) {
        List result;

        // ActionOrderComparator compares SelectionAction ids, so the returned list runs in
        // ascending id order for whichever actions are present.
        result = CollectionsKt.sortedWith(actions, (Comparator) (new ActionOrderComparator<SelectionAction>()));
        return result;
    }

    /**
     * Base plus the priority-and-done set covers all eight actions; getFullActions builds the same
     * list.
     */
    public final List<SelectionAction> getMainActions() {
        return this.sortByOrder((Collection) SetsKt.plus((Set) this.getBaseActions(), (Set) this.getPriorityAndDoneActions()));
    }

    public final List<SelectionAction> getNoteActions() {
        // Gives ids 1, 2, 3, 4 and 7.
        return this.sortByOrder((Collection) SetsKt.plus((Set) this.getBaseActions(), (Set) SetsKt.setOf(new SelectionAction[] { SelectionAction.CHANGE_PRIORITY, SelectionAction.CHANGE_TO_NOTE })));
    }

    public final List<SelectionAction> getTaskActions() {
        // CHANGE_TO_TASK is already in the priority-and-done set, so adding it changes nothing and
        // the result is all eight actions.
        return this.sortByOrder((Collection) SetsKt.plus((Set) SetsKt.plus((Set) this.getBaseActions(), (Set) this.getPriorityAndDoneActions()), (Object) SelectionAction.CHANGE_TO_TASK));
    }

    public final List<SelectionAction> getPinnedActions() {
        // Gives ids 1, 2, 3, 4 and 8.
        return this.sortByOrder((Collection) SetsKt.plus((Set) this.getBaseActions(), (Set) SetsKt.setOf(new SelectionAction[] { SelectionAction.CHANGE_PRIORITY, SelectionAction.PIN_TO_NOTIFICATION })));
    }

    public final List<SelectionAction> getFullActions() {
        return this.sortByOrder((Collection) SetsKt.plus((Set) this.getBaseActions(), (Set) this.getPriorityAndDoneActions()));
    }

    public final List<SelectionAction> getTaskAndPinActions() {
        // Gives ids 1, 2, 3, 4, 6 and 8.
        return this.sortByOrder((Collection) SetsKt.plus((Set) this.getBaseActions(), (Set) SetsKt.setOf(new SelectionAction[] { SelectionAction.CHANGE_PRIORITY, SelectionAction.CHANGE_TO_TASK, SelectionAction.PIN_TO_NOTIFICATION })));
    }

    /**
     * true yields the five note actions, false all eight task actions.
     */
    public final List<SelectionAction> getActionsFor(boolean isNote) {
        List actions;

        if (isNote) {
            actions = (List) this.getNoteActions();
        } else {
            actions = (List) this.getTaskActions();
        }

        return actions;
    }

    private SelectionActionSets() {
    }

    /**
     * Casts both arguments to SelectionAction, so it only works on lists of those actions despite
     * the generic type.
     */
    public static final class ActionOrderComparator<T> implements Comparator<T> {
        @Override
        public final int compare(T a, T b) {
            return kotlin.comparisons.ComparisonsKt.compareValues(((SelectionAction) a).getId(), ((SelectionAction) b).getId());
        }
    }
}
