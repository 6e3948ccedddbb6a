/*
 * Lets one object stand in for many small stream lambdas: each interface method switches on the
 * final classId fixed at construction to pick which body runs, and any id not listed in a switch
 * takes that switch's default branch. The bodies create arrays and node builders, join nodes or
 * StringJoiner contents, supply and fill summary statistics or collections, merge partial results,
 * take the min or max of doubles, box doubles, and check whether optionals hold a value. Beyond
 * classId the object holds no state, so one instance can serve several threads only as far as the
 * objects passed to it allow.
 */
package j$.util.stream;

import j$.lang.Iterable$_CC;
import j$.util.DoubleSummaryStatistics;
import j$.util.IntSummaryStatistics;
import j$.util.LongSummaryStatistics;
import j$.util.OptionalDouble;
import j$.util.OptionalInt;
import j$.util.StringJoiner;
import j$.util.function.BiFunction$_CC;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleFunction;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.LongFunction;
import java.util.function.ObjDoubleConsumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * An id only has meaning per method: id 13 makes accept(Object, Object) add to a StringJoiner, but
 * get() with id 13 falls to its default and returns a LinkedHashSet.
 */
public final class DispatchingLambda implements BinaryOperator, LongFunction, IntFunction, Consumer, Supplier, BiConsumer,
                                          DoubleBinaryOperator, DoubleFunction, ObjDoubleConsumer,
                                          Predicate {
    // Selects which of the merged lambda bodies each method runs.
    public final int classId;

    /**
     * No range check is made; an unknown id silently selects every method's default branch.
     */
    public DispatchingLambda(int classId) {
        this.classId = classId;
    }

    @Override
    public final void accept(Object t) {
        // Each id ends here, so accepting a single value has no effect.
        switch (classId) {
            default:
                return;
        }
    }

    @Override
    public final void accept(Object t, double u) {
        // Each id records u, so t must be a DoubleSummaryStatistics or the cast throws
        // ClassCastException.
        switch (classId) {
            default:
                ((DoubleSummaryStatistics) t).accept(u);
                return;
        }
    }

    @Override
    public final void accept(Object t, Object u) {
        // Ids 13, 19 and 21 add one element to a container, while 22 and the default merge two
        // partial results; with id 22, t = {a, b} and u = {b, c} leave t = {a, b, c} in insertion
        // order.
        switch (classId) {
            case 13:
                ((StringJoiner) t).add((CharSequence) u);
                return;
            case 19:
                ((List) t).add(u);
                return;
            case 21:
                ((LinkedHashSet) t).add(u);
                return;
            case 22:
                ((LinkedHashSet) t).addAll((LinkedHashSet) u);
                return;
            default:
                ((DoubleSummaryStatistics) t).combine((DoubleSummaryStatistics) u);
                return;
        }
    }

    @Override
    public final Object apply(double t) {
        // The double is autoboxed, so each call returns a Double.
        return t;
    }

    @Override
    public final Object apply(int size) {
        // The result serves as an array generator; with id 8 and size 3 it returns a Long[3] of
        // nulls, and a negative size throws NegativeArraySizeException.
        switch (classId) {
            case 0:
                return new Integer[size];
            case 7:
                return new Object[size];
            case 8:
                return new Long[size];
            default:
                return new Double[size];
        }
    }

    @Override
    public final Object apply(long size) {
        switch (classId) {
            // Id 2 gives an int builder and every other id a long builder, each made for the given
            // size.
            case 2:
                return Node$_CC.intBuilder(size);
            default:
                return Node$_CC.longBuilder(size);
        }
    }

    // Not Function.apply: a class can't be both a Function and a BiFunction (their andThen
    // methods return unrelated types), and andThen below is BiFunction's.
    public final Object apply(Object obj) {
        switch (classId) {
            default:
                return ((StringJoiner) obj).toString();
        }
    }

    @Override
    public final Object apply(Object t, Object u) {
        // Ids 1, 3, 5 and 6 join two nodes of matching kind into one node; the default changes t
        // in place by merging u into it and returns that same t.
        switch (classId) {
            case 1:
                return new Nodes$ConcNode$OfDouble((Node$OfDouble) t, (Node$OfDouble) u);
            case 3:
                return new Nodes$ConcNode$OfInt((Node$OfInt) t, (Node$OfInt) u);
            case 5:
                return new Nodes$ConcNode$OfLong((Node$OfLong) t, (Node$OfLong) u);
            case 6:
                return new Nodes$ConcNode((Node) t, (Node) u);
            default:
                StringJoiner sj = (StringJoiner) t;
                sj.merge((StringJoiner) u);
                return sj;
        }
    }

    @Override
    public final double applyAsDouble(double left, double right) {
        // Id 23 takes the minimum and any other id the maximum; both follow Math rules, so
        // min(1.0, NaN) is NaN and max(-0.0, 0.0) is 0.0.
        switch (classId) {
            case 23:
                return Math.min(left, right);
            default:
                return Math.max(left, right);
        }
    }

    @Override
    public final Object get() {
        // Each call returns a new empty container or statistics object, so separate partial
        // results never share one.
        switch (classId) {
            case 12:
                return new DoubleSummaryStatistics();
            case 16:
                return new IntSummaryStatistics();
            case 17:
                return new LongSummaryStatistics();
            case 18:
                return new ArrayList<>();
            default:
                return new LinkedHashSet<>();
        }
    }

    @Override
    public final boolean test(Object t) {
        // A switch matches case labels before default wherever default is written, so id 28 still
        // tests an OptionalDouble and any other id an OptionalInt.
        switch (classId) {
            default:
                return ((OptionalInt) t).isPresent();
            case 28:
                return ((OptionalDouble) t).isPresent();
        }
    }

    @Override
    public final Predicate and(Predicate other) {
        // The interface default combines this object's test with other.
        switch (classId) {
            default:
                return Predicate.super.and(other);
        }
    }

    @Override
    public final Predicate negate() {
        switch (classId) {
            default:
                return Predicate.super.negate();
        }
    }

    @Override
    public final Predicate or(Predicate other) {
        switch (classId) {
            default:
                return Predicate.super.or(other);
        }
    }

    @Override
    public final BiFunction andThen(Function after) {
        // Each branch makes the same call, so every id returns a function that applies after to
        // the result of apply(t, u).
        switch (classId) {
            case 1:
                return BiFunction$_CC.$default$andThen(this, after);
            case 3:
                return BiFunction$_CC.$default$andThen(this, after);
            case 5:
                return BiFunction$_CC.$default$andThen(this, after);
            case 6:
                return BiFunction$_CC.$default$andThen(this, after);
            default:
                return BiFunction$_CC.$default$andThen(this, after);
        }
    }

    @Override
    public final Consumer andThen(Consumer after) {
        switch (classId) {
            default:
                // The interface default runs this object's accept and then after on the same
                // value.
                return Consumer.super.andThen(after);
        }
    }

    @Override
    public final BiConsumer andThen(BiConsumer after) {
        // Each branch passes this and after to the same helper, so the id does not change the
        // result.
        switch (classId) {
            case 13:
                return Iterable$_CC.$default$andThen(this, after);
            case 19:
                return Iterable$_CC.$default$andThen(this, after);
            case 21:
                return Iterable$_CC.$default$andThen(this, after);
            case 22:
                return Iterable$_CC.$default$andThen(this, after);
            default:
                return Iterable$_CC.$default$andThen(this, after);
        }
    }
}
