/*
 * Describes an item that owns an ordered list of child items and can add, remove, insert and swap
 * them, flatten its descendants, and find a direct child by id or path id. The default methods
 * work only through getChildren, remove and insert, so they follow whatever rules an
 * implementation applies there. Finder adds static lookups: by path id on any item, and by a chain
 * of ids that descends from a starting item.
 */
package com.pritario.bpo.jedilib.model;

import com.pritario.bpo.jedilib.tools.Utils;

import de.miroria.tools.Objects;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public interface Compound<C extends Item> extends Item {

    List<C> getChildren();

    C add(C child);

    void remove(C child);

    C insert(int index, C child);

    default void swap(final C childA, final C childB) {
        List<C> kids = getChildren();
        int idxA = kids.indexOf(childA);
        int idxB = kids.indexOf(childB);
        // Nothing happens unless both children are present at different positions.
        if ((idxA > -1) && (idxB > -1) && (idxA != idxB)) {
            // remove
            remove(childA);
            remove(childB);
            // Inserting at the lower index first keeps the higher index valid. For [a, b, c] and
            // swap(a, c), removal leaves [b], insert(0, c) gives [c, b], and insert(2, a) gives
            // [c, b, a].
            if (idxA < idxB) {
                insert(idxA, childB);
                insert(idxB, childA);
            } else {
                // idxA > idxB
                insert(idxB, childA);
                insert(idxA, childB);
            }
        }
    }

    default List<Item> getAllChildren() {
        List<Item> result = new ArrayList<Item>();
        for (C c : getChildren()) {
            result.add(c);
            // The order is depth-first pre-order: each child is followed directly by all of its
            // descendants.
            if (c instanceof Compound) {
                Compound<?> cmp = (Compound<?>) c;
                result.addAll(cmp.getAllChildren());
            }
        }
        return result;
    }

    default Item getChildById(final String id) {
        // A null or empty id returns null without searching; otherwise the first direct child with
        // that id wins.
        return Utils.nvl(id, "").isEmpty() ? null : getChildren().stream().filter(c -> id.equals(c.getId())).findFirst().orElse(null);
    }

    default Item getChildByPathId(final String pathId) {
        return Utils.nvl(pathId, "").isEmpty() ? null : getChildren().stream().filter(c -> pathId.equals(c.getPathId())).findFirst().orElse(null);
    }

    public static class Finder {

        public static Item getChildByPathId(final Item item, final String pathId) {
            // An item that is not a Compound has no children, so the result is null.
            if (item instanceof Compound) {
                return getChildByPathId((Compound) item, pathId);
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        public static <C extends Item> C getChildByPathId(final Compound<C> compound, final String pathId) {
            return Utils.<C>first(Objects.grep(compound.getChildren(), new Objects.CollectionFilter<C>() {
                @Override
                public boolean accept(C child) {
                    return Objects.equal(pathId, child.getPathId());
                }
            }));
        }

        public static Item getByIds(Item current, String... ids) {
            List<String> path = Objects.asList(ids);
            // The first id must match the current item, and each remaining id is matched one level
            // deeper. Children are tried in order, and the first full match is returned.
            if (Objects.equal(Utils.first(path), current.getId())) {
                List<String> tail = new LinkedList<>(path.subList(1, path.size()));
                if (tail.isEmpty()) {
                    return current;
                } else if (current instanceof Compound) {
                    for (Item c : ((Compound<Item>) current).getChildren()) {
                        Item item = getByIds(c, tail.toArray(new String[tail.size()]));
                        if (item != null) {
                            return item;
                        }
                    }
                }
            }
            return null;
        }

    }

}
