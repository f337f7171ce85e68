package fendevel.validator;

/**
 * Selects which check a ValidatorInfo runs. The constructor that takes a Validator sets
 * OPTION_VALIDATOR, and the other types map to ValidationEngine methods by name.
 */
public enum ValidatorTypes {
    /** 必須チェック */
    NECESSARY,
    /** 最大文字数チェック */
    MAX_LENGTH,
    /** 最小文字数チェック */
    MIN_LENGTH,
    /** 半角 */
    HALF_SIZE,
    /** 全角 */
    FULL_SIZE,
    /** 英字 */
    ALPHABET,
    /** 数字 */
    NUMERIC,
    /** 符号付き数字 */
    SIGNED_NUMERIC,
    /** 英数字 */
    ALPHABET_NUMERIC,
    /** 半角英字 */
    HALF_SIZE_ALPHABET,
    /** 半角数字 */
    HALF_SIZE_NUMERIC,
    /** 半角符号付き数字 */
    HALF_SIZE_SIGNED_NUMERIC,
    /** 半角記号 */
    HALF_SIZE_MARK,
    /** 半角英数字 */
    HALF_SIZE_ALPHABET_NUMERIC,
    /** 半角英字＋記号 */
    HALF_SIZE_ALPHABET_MARK,
    /** 半角数字＋記号 */
    HALF_SIZE_NUMERIC_MARK,
    /** 半角英数字＋記号 */
    HALF_SIZE_ALPHABET_NUMERIC_MARK,
    /** 全角英字 */
    FULL_SIZE_ALPHABET,
    /** 全角数字 */
    FULL_SIZE_NUMERIC,
    /** 全角英数字 */
    FULL_SIZE_ALPHABET_NUMERIC,
    /** メール形式 */
    MAIL_ADDRESS,
    /** 任意バリデータオブジェクト */
    OPTION_VALIDATOR
}
