/*
 * Static helpers over the EDIFACT model tree of Item, Group, Segment, Composite and Simple nodes.
 * They walk parent links to find the enclosing composite or group, and recurse through children to
 * collect segments, groups or simples under a group. Other helpers derive position strings and
 * default qualifier values for a Simple, and fold mandatory or required states up the ancestor
 * chain. Check identifiers are gathered in layers: getCheckIdentifier calls getCheckIdentifiers,
 * which calls getCheckIdentifierNodes on each message. The class holds no mutable state.
 */
package com.pritario.bpo.jedilib.tools;

import com.pritario.bpo.jedilib.model.AbstractConfiguration;
import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Composite;
import com.pritario.bpo.jedilib.model.Compound;
import com.pritario.bpo.jedilib.model.Group;
import com.pritario.bpo.jedilib.model.GroupChild;
import com.pritario.bpo.jedilib.model.Item;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Segment;
import com.pritario.bpo.jedilib.model.SegmentChild;
import com.pritario.bpo.jedilib.model.Simple;
import com.pritario.bpo.jeditools.tools.Tools;

import de.miroria.tools.Objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Utils extends Tools {

  private static final Logger log = LoggerFactory.getLogger(Utils.class);

  /**
   * Value, which is used, if no qualifier has a fixed value in edifact model.
   */
  public final static String QUALIFIER_PLACEHOLDER = "§#§#§";
  /**
   * Short alias of QUALIFIER_PLACEHOLDER, returned by calculateDefaultQualifierValue when the
   * segment has no qualifier or the qualifier has no values.
   */
  public final static String QUA_PLA = QUALIFIER_PLACEHOLDER;

  /**
   * Polls every 100 ms until the pool reports termination; an InterruptedException is caught and
   * polling continues, so the call returns only after all tasks have finished.
   */
  public static void shutdownAndWaitForTermination(final ExecutorService pool) {
    pool.shutdown();
    while (!pool.isTerminated()) {
      try {
        pool.awaitTermination(100, TimeUnit.MILLISECONDS);
      } catch (InterruptedException e) {
      }
    }
  }

  /**
   * Position string of the data element within its segment: a simple inside a composite reports
   * the composite's index. The index is offset by two, so the first child (index 0) gives "2" and
   * the third gives "4".
   */
  public final static String calculateElementNumber(final Simple simple) {
    if (simple == null) {
      return "";
    }
    final Segment seg = simple.getSegment();
    final Composite comp = getComposite(simple);
    if (comp == null) {
      return String.valueOf(seg.getChildren().indexOf(simple) + 2);
    } else {
      return String.valueOf(seg.getChildren().indexOf(comp) + 2);
    }
  }

  /**
   * Component position within the composite, one-based: the second child of a composite gives "2",
   * and a simple placed directly in a segment always gives "1".
   */
  public final static String calculateElementComponentNumber(final Simple simple) {
    if (simple == null) {
      return "";
    }
    final Composite comp = getComposite(simple);
    if (comp == null) {
      return "1";
    } else {
      return String.valueOf(comp.getChildren().indexOf(simple) + 1);
    }
  }

  /**
   * More than one allowed qualifier value returns the qualifier's combined value string, exactly
   * one returns that value, and no qualifier or no value yields the placeholder.
   */
  public final static String calculateDefaultQualifierValue(final Simple simple) {
    if (simple == null) {
      return "";
    }
    final Segment seg = simple.getSegment();
    final Simple qual = seg == null ? null : seg.getQualifier();
    final List<Simple.Value> values = qual == null ? null : qual.getValues();
    if ((values != null) && (values.size() > 1)) {
      return qual.getValueString();
    }
    final Simple.Value val = qual == null ? null : first(values);
    return val == null ? Utils.QUA_PLA : val.getValue();
  }

  /**
   * Climbs the parents and stops at the first Composite or Segment, so a simple sitting directly
   * in a segment gives null.
   */
  public final static Composite getComposite(final Item value) {
    Item item = value;
    while (item != null && item.getParent() != null) {
      item = (Item) item.getParent();
      if (item instanceof Composite) {
        return (Composite) item;
      }
      if (item instanceof Segment) {
        return null;
      }
    }
    return null;
  }

  /**
   * Unlike getComposite, this does not stop at a segment; it returns the nearest Group ancestor
   * anywhere above, or null at the root.
   */
  public final static Group getGroup(final Item value) {
    Item item = value;
    while (item != null && item.getParent() != null) {
      item = (Item) item.getParent();
      if (item instanceof Group) {
        return (Group) item;
      }
    }
    return null;
  }

  /**
   * Depth-first and in child order: a Simple yields itself, a Compound yields the simples of all
   * its descendants, and any other item yields an empty list.
   */
  public static List<Simple> getSimples(final Item item) {
    final List<Simple> simples = new LinkedList<>();
    if (item instanceof Simple) {
      simples.add((Simple) item);
    } else if (item instanceof Compound) {
      final Compound comp = (Compound) item;
      for (final Object o : comp.getChildren()) {
        if (o instanceof Item) {
          simples.addAll(getSimples((Item) o));
        }
      }
    }
    return simples;
  }

  public static List<String> getHierarchy(final Item item) {
    final List<String> list = new LinkedList<>();
    for (Item current = item; current != null; current = current.getParent()) {
      list.add(0, current.getId());
    }
    return list;
  }

  /**
   * The TreeSet orders by group number, so groups with equal numbers collapse into the first one
   * added; the result holds the given group and all nested groups.
   */
  public static Set<Group> getGroupsUnique(final Group group) {
    final Set<Group> groups = new TreeSet<>((g1, g2) -> compare(g1.getNumber(), g2.getNumber()));
    groups.add(group);
    for (GroupChild child : group.getChildren()) {
      if (child instanceof Group) {
        groups.addAll(getGroupsUnique((Group) child));
      }
    }
    return groups;
  }

  public static Set<Segment> getSegmentsUnique(final Group group) {
    // Segments with the same name in groups with the same id count as duplicates and only the
    // first is kept. Other segments are ordered by comparing path entries pairwise, then by
    // length, so [A, B] sorts before [A, B, C].
    final Set<Segment> segments = new TreeSet<>((s1, s2) -> {
      if (Objects.equal(s1.getName(), s2.getName()) && Objects.equal(s1.getGroup().getId(), s2.getGroup().getId())) {
        return 0;
      }
      final List<String> path1 = s1.getPath();
      final List<String> path2 = s2.getPath();
      for (int i = 0; i < path1.size() && i < path2.size(); i++) {
        final int comp = path1.get(i).compareTo(path2.get(i));
        if (comp != 0) {
          return comp;
        }
      }
      return path1.size() - path2.size();
    });
    for (GroupChild child : group.getChildren()) {
      if (child instanceof Group) {
        final Group grp = (Group) child;
        segments.addAll(getSegmentsUnique(grp));
      } else if (child instanceof Segment) {
        segments.add((Segment) child);
      }
    }
    return segments;
  }

  /**
   * Unlike getSegmentsUnique, this keeps duplicates and returns the segments in depth-first
   * document order.
   */
  public static List<Segment> getSegments(final Group group) {
    final List<Segment> segments = new LinkedList<>();
    for (GroupChild child : group.getChildren()) {
      if (child instanceof Group) {
        final Group grp = (Group) child;
        segments.addAll(getSegments(grp));
      } else if (child instanceof Segment) {
        segments.add((Segment) child);
      }
    }
    return segments;
  }

  /**
   * Looks at segment children and one level into composites, and takes only simples with a
   * non-empty value list; the LinkedHashSet keeps first-seen order.
   */
  public static Set<Simple> getSimplesWithValues(final Group group) {
    final Set<Simple> simples = new LinkedHashSet<>();
    for (GroupChild child : group.getChildren()) {
      if (child instanceof Group) {
        final Group grp = (Group) child;
        simples.addAll(getSimplesWithValues(grp));
      } else if (child instanceof Segment) {
        final Segment seg = (Segment) child;
        for (SegmentChild segChild : seg.getChildren()) {
          if (segChild instanceof Composite) {
            for (Simple simple : ((Composite) segChild).getChildren()) {
              if ((simple.getValues() != null) && !simple.getValues().isEmpty()) {
                simples.add(simple);
              }
            }
          } else if (segChild instanceof Simple) {
            final Simple simple = (Simple) segChild;
            if ((simple.getValues() != null) && !simple.getValues().isEmpty()) {
              simples.add(simple);
            }
          }
        }
      }
    }
    return simples;
  }

  /**
   * prüft, ob das edifactState Attribut den Wert {@code M} besitzt.
   */
  public final static boolean isMandatory(final Item item) {
    // The item must not be null. Its own state seeds the fold, and derive is then applied for the
    // item and every ancestor up to the root; only a final MANDATORY counts.
    Item current = item;
    Item.EdifactState state = current.getEdifactState();
    while (current != null) {
      state = state.derive(current.getEdifactState());
      current = (Item) current.getParent();
    }
    return Item.EdifactState.MANDATORY.equals(state);
  }

  /**
   * Same fold as isMandatory, but over BdewState, comparing the result with REQUIRED.
   */
  public static boolean isRequired(final Item item) {
    Item current = item;
    Item.BdewState state = current.getBdewState();
    while (current != null) {
      state = state.derive(current.getBdewState());
      current = (Item) current.getParent();
    }
    return Item.BdewState.REQUIRED.equals(state);
  }

  /**
   * extracts a list of simple-Values of BDEW check-identifiers (RFF+Z13, element 1154 in composite C506)
   */
  public static List<Simple.Value> getCheckIdentifierNodes(final Message m) {
    // Keeps RFF segments whose qualifier value string is "Z13" and collects their C506/1154
    // values. sorted() uses natural order, so Simple.Value must be Comparable, and collecting
    // keeps that order despite the parallel stream.
    return m.getAll().parallelStream()
            .filter(n -> n instanceof Segment && "RFF".equals(n.getId()))
            .map(n -> (Segment) n)
            .filter(s -> s.getQualifier() != null && s.getQualifier().getValueString().equals("Z13"))
            .flatMap(s -> s.getValues("C506", "1154").stream())
            .sorted()
            .collect(Collectors.toList());
  }

  /**
   * Maps each sorted value to a CheckIdentifier built from its id and description, keeping the
   * order.
   */
  public static List<CheckIdentifier> getCheckIdentifiers(final Message m) {
    return getCheckIdentifierNodes(m).stream()
            .map(v -> new CheckIdentifier(v.getId(), v.getDescription()))
            .collect(Collectors.toList());
  }

  /**
   * Searches only messages whose BDEW version equals the requested one, or all messages if none
   * match. Matches are sorted by description descending, so with descriptions "A" and "B" the "B"
   * entry is returned. When nothing matches, "11068" gets a built-in description and any other
   * identifier gives null.
   */
  public static CheckIdentifier getCheckIdentifier(final Collection<AbstractConfiguration> configurations, final String checkIdentifier, final String bdewVersion) {
    final List<Message> msgs = configurations.stream().map(AbstractConfiguration::getMessage).collect(Collectors.toList());
    List<Message> filteredMsgs = new ArrayList<>(msgs);
    filteredMsgs.removeIf(m -> !nvl(bdewVersion, "-").equals(m.getBdewVersion()));
    final List<CheckIdentifier> values = (filteredMsgs.isEmpty() ? msgs : filteredMsgs).parallelStream()
            .flatMap(m -> getCheckIdentifiers(m).stream())
            .filter(c -> checkIdentifier.equals(c.getIdentifier()))
            .sorted((a, b) -> nvl(a.getDescription(), "").compareTo(nvl(b.getDescription(), "")) * -1)
            .collect(Collectors.toList());
    if (values.isEmpty()) {
      switch (checkIdentifier) {
        case "11068":
          return new CheckIdentifier(checkIdentifier, "Neuzuordnung der ZP");
        default:
          return null;
      }
    }
    return first(values);
  }

  /**
   * Private so that only the static members are used.
   */
  private Utils() {
    super();
  }
}
