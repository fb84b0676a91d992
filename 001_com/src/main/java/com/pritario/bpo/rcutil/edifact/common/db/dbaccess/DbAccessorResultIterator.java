/*
 * Adapts a DbAccessorResult cursor to a java.util.Iterator by reading one row ahead. The
 * constructor fetches the first row, create builds the element for each row, and next hands out
 * the cached element before stepping the cursor again.
 */
package com.pritario.bpo.rcutil.edifact.common.db.dbaccess;

import java.util.Iterator;

public abstract class DbAccessorResultIterator<T> implements Iterator<T> {
    private final DbAccessor.DbAccessorResult dbResult;
    private T currentValue = null;
    private boolean hasNext = false;

    public DbAccessorResultIterator(DbAccessor.DbAccessorResult dbResult) throws DbException {
        this.dbResult = dbResult;
        // Read ahead so that hasNext is answered from a flag and never touches the database.
        advance(dbResult);
    }

    private void advance(DbAccessor.DbAccessorResult dbResult) throws DbException {
        hasNext = dbResult.next();
        currentValue = hasNext ? create(dbResult) : null;
    }

    public abstract T create(DbAccessor.DbAccessorResult dbResult) throws DbException;

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public T next() {
        // Take the cached value first, because advance replaces it; the checked DbException is
        // wrapped because Iterator.next cannot declare it.
        T result = this.currentValue;
        try {
            advance(dbResult);
        } catch (DbException e) {
            throw new DbRuntimeException("Fehler beim Lesen eines Protokolleintrages", e);
        }
        return result;
    }

    /**
     * The class is not AutoCloseable, so the caller must call this explicitly.
     */
    public void close() throws DbException {
        dbResult.close();
    }
}
