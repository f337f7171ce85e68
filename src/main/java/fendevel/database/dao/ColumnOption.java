package fendevel.database.dao;

/**
 * ColumnOption について
 * null と非null の扱い方に次の３つがある。
 * ALL：すべてのプロパティ
 * NOT_NULL：プロパティがnullでないもの
 * NO：プロパティなし
 */
public enum ColumnOption
{
	/**
	 * With NO, clause builders and bind include no column, so nothing is bound.
	 */
	ALL, NOT_NULL, NO
}
