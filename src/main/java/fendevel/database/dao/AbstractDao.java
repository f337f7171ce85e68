/*
 * Runs generic CRUD for any Dto through the shared DatabaseAccessor. analyzeDto reflects over the
 * DTO's getters to build a DtoAnalysisData: the table name from the Table annotation, plus a map
 * of each column's name, type and current value. Each operation renders SQL from that data and
 * then binds values from the same map in the same iteration order, so placeholders and values line
 * up. SELECT rows come back as new DTO instances filled through setters named after each column.
 * setDa must be called before any database method, and commit or rollback is left to the accessor.
 */
package fendevel.database.dao;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import fendevel.database.ColumnData;
import fendevel.database.DataTypes;
import fendevel.database.DatabaseAccessor;
import fendevel.database.DtoAnalysisData;
import fendevel.database.dto.Dto;
import fendevel.database.dto.NotForColumn;
import fendevel.database.dto.StreamLength;
import fendevel.database.dto.Table;
import fendevel.system.MethodPrefix;
import fendevel.system.SystemException;
import fendevel.util.StringUtil;

public abstract class AbstractDao
{
	/**
	 * Must be set through setDa before any query; while null, every statement creation throws
	 * NullPointerException.
	 */
	private DatabaseAccessor da;
	private final Logger log = Logger.getLogger(getClass().getCanonicalName());
	
	public void setDa(DatabaseAccessor da)
	{
		this.da = da;
	}
	
	/**
	 * DTO内でnullでないものを条件にSELECTし、レコードが1件以上あればtrueを返す。
	 * ロック：なし
	 * 使い方：
	 * AAA aaa = new AAA();
	 * aaa.setHogeNo(100);
	 * Boolean exists = dao.selectTest(aaa);
	 * @param dto
	 * @return true：レコードあり、false：レコードなし
	 */
	public boolean selectTest(Dto dto)
			throws SQLException, SystemException
	{
		DtoAnalysisData ana = analyzeDto(dto);
		PreparedStatement ps = null;
		// Columns and WHERE both use the non-null properties, so at least one property must be set
		// or the column list is empty.
		ResultSet rs = doSelect(ana, ColumnOption.NOT_NULL, ColumnOption.NOT_NULL
				, false, ps);
		// doSelect assigns only its own copy of ps, so the statement is recovered from the result
		// set in order to close it.
		ps = (PreparedStatement)rs.getStatement();
		boolean res = rs.next();
		closeStatement(rs, ps);
		return res;
	}
	public boolean selectTestForUpdate(Dto dto)
			throws SQLException, SystemException
	{
		DtoAnalysisData ana = analyzeDto(dto);
		PreparedStatement ps = null;
		// FOR UPDATE locks the matched rows until the accessor commits or rolls back.
		ResultSet rs = doSelect(ana, ColumnOption.NOT_NULL, ColumnOption.NOT_NULL
				, true, ps);
		ps = (PreparedStatement)rs.getStatement();
		boolean res = rs.next();
		closeStatement(rs, ps);
		return res;
	}
	
	/**
	 * DTO内でnullでないカラムのみ取り出して条件なしでSELECTし、レコードが1件以上あればtrueを返す。
	 * ロック：なし
	 * 使い方：
	 * Boolean exists = dao.selectTestAll(new AAA());
	 * @param dto
	 * @return true：レコードあり、false：レコードなし
	 */
	public boolean selectTestAll(Dto dto)
			throws SQLException, SystemException
	{
		DtoAnalysisData ana = analyzeDto(dto);
		PreparedStatement ps = null;
		// No WHERE clause, so this is true whenever the table has any row; the column list still
		// comes from the non-null properties.
		ResultSet rs = doSelect(ana, ColumnOption.NOT_NULL, ColumnOption.NO
				, false, ps);
		ps = (PreparedStatement)rs.getStatement();
		boolean res = rs.next();
		closeStatement(rs, ps);
		return res;
	}
	public boolean selectTestAllForUpdate(Dto dto)
			throws SQLException, SystemException
	{
		DtoAnalysisData ana = analyzeDto(dto);
		PreparedStatement ps = null;
		ResultSet rs = doSelect(ana, ColumnOption.NOT_NULL, ColumnOption.NO
				, true, ps);
		ps = (PreparedStatement)rs.getStatement();
		boolean res = rs.next();
		closeStatement(rs, ps);
		return res;
	}
	
	/**
	 * DTO内でnullでないものを条件にSELECTし、
	 * 先頭のレコードを格納した新しいDtoを返す。
	 * レコードが1件もなければ空の新しいDtoを返す。
	 * ロック：なし
	 * 使い方：
	 * AAA aaa = new AAA();
	 * aaa.setHogeNo(100);
	 * aaa = (AAA)dao.select(aaa);
	 * Boolean empty = aaa.isEmpty();
	 * @param dto
	 * @return 値の入ったオブジェクト：レコードあり、空のオブジェクト：レコードなし
	 */
	public Dto select(Dto dto)
			throws SQLException, SystemException
	{
		DtoAnalysisData ana = analyzeDto(dto);
		PreparedStatement ps = null;
		// Every column is selected so the returned DTO can be filled completely; storeDto reads
		// only the first row.
		ResultSet rs = doSelect(ana, ColumnOption.ALL, ColumnOption.NOT_NULL
				, false, ps);
		ps = (PreparedStatement)rs.getStatement();
		Dto res = storeDto(rs, ana, dto);
		closeStatement(rs, ps);
		return res;
	}
	public Dto selectForUpdate(Dto dto)
			throws SQLException, SystemException
	{
		DtoAnalysisData ana = analyzeDto(dto);
		PreparedStatement ps = null;
		ResultSet rs = doSelect(ana, ColumnOption.ALL, ColumnOption.NOT_NULL
				, true, ps);
		ps = (PreparedStatement)rs.getStatement();
		Dto res = storeDto(rs, ana, dto);
		closeStatement(rs, ps);
		return res;
	}
	
	/**
	 * 条件なしでSELECTし、
	 * 先頭のレコードを格納した新しいDtoを返す。
	 * レコードが1件もなければ空の新しいDtoを返す。
	 * ロック：なし
	 * 使い方：
	 * AAA aaa = (AAA)dao.selectAll(new AAA());
	 * Boolean empty = aaa.isEmpty();
	 * @param dto
	 * @return 値の入ったオブジェクト：レコードあり、空のオブジェクト：レコードなし
	 */
	public Dto selectAll(Dto dto)
			throws SQLException, SystemException
	{
		DtoAnalysisData ana = analyzeDto(dto);
		PreparedStatement ps = null;
		// Without WHERE or ORDER BY, which row comes first is up to the database.
		ResultSet rs = doSelect(ana, ColumnOption.ALL, ColumnOption.NO
				, false, ps);
		ps = (PreparedStatement)rs.getStatement();
		Dto res = storeDto(rs, ana, dto);
		closeStatement(rs, ps);
		return res;
	}
	public Dto selectAllForUpdate(Dto dto)
			throws SQLException, SystemException
	{
		DtoAnalysisData ana = analyzeDto(dto);
		PreparedStatement ps = null;
		ResultSet rs = doSelect(ana, ColumnOption.ALL, ColumnOption.NO
				, true, ps);
		ps = (PreparedStatement)rs.getStatement();
		Dto res = storeDto(rs, ana, dto);
		closeStatement(rs, ps);
		return res;
	}
	
	/**
	 * DTO内でnullでないものを条件にSELECTし、レコード一覧をリストにして返す。
	 * ロック：なし
	 * 使い方：
	 * AAA aaa = new AAA();
	 * aaa.setHogeNo(100);
	 * List<Dto> dtoList = dao.selectList(aaa);
	 * @param dto
	 * @return dto数：レコードあり、0:レコードなし
	 */
	public List<Dto> selectList(Dto dto)
			throws SQLException, SystemException
	{
		DtoAnalysisData ana = analyzeDto(dto);
		PreparedStatement ps = null;
		ResultSet rs = doSelect(ana, ColumnOption.ALL, ColumnOption.NOT_NULL
				, false, ps);
		ps = (PreparedStatement)rs.getStatement();
		// storeDtoList keeps reading rows until the result set is exhausted.
		List<Dto> res = storeDtoList(rs, ana, dto);
		closeStatement(rs, ps);
		return res;
	}
	/**
	 * DTO内の値を無視して条件なしでSELECTし、レコード一覧をリストにして返す。
	 * ロック：なし
	 * 使い方：
	 * List<Dto> dtoList = dao.selectListAll(new AAA());
	 * @param dto
	 * @return dto数：レコードあり、0：レコードなし
	 */
	public List<Dto> selectListAll(Dto dto)
			throws SQLException, SystemException
	{
		DtoAnalysisData ana = analyzeDto(dto);
		PreparedStatement ps = null;
		ResultSet rs = doSelect(ana, ColumnOption.ALL, ColumnOption.NO
				, false, ps);
		ps = (PreparedStatement)rs.getStatement();
		List<Dto> res = storeDtoList(rs, ana, dto);
		closeStatement(rs, ps);
		return res;
	}
	
	/**
	 * SELECT結果は外部で行うが、結果のDtoが欲しい場合は本メソッドを呼ぶ。
	 * SELECTの例：
	 * ResultSet rs = null;
	 * PreparedStatement ps = dao.createStatement(sb.toString());
	 * //ここでバインド
	 * rs = ps.executeQuery();
	 * 使い方：
	 * AAA aaa = (AAA)dao.getDto(new AAA(), rs);
	 * @param dto
	 * @return Dto 1レコード結果
	 */
	public Dto getDto(Dto dto, ResultSet rs)
			throws SQLException, SystemException
	{
		// The template is analysed only for column names and types; rs must have a column for each
		// getter property, and this call advances it by one row. The caller keeps ownership of rs
		// and its statement.
		DtoAnalysisData ana = analyzeDto(dto);
		return storeDto(rs, ana, dto);
	}
	/**
	 * SELECT結果は外部で行うが、結果のDtoが欲しい場合は本メソッドを呼ぶ。
	 * SELECTの例：
	 * ResultSet rs = null;
	 * PreparedStatement ps = dao.createStatement(sb.toString());
	 * //ここでバインド
	 * rs = ps.executeQuery();
	 * 使い方：
	 * List<Dto> dtoList = dao.getDtoList(new AAA(), rs);
	 * @param dto
	 * @return dto数：レコードあり、0：レコードなし
	 */
	public List<Dto> getDtoList(Dto dto, ResultSet rs)
			throws SQLException, SystemException
	{
		DtoAnalysisData ana = analyzeDto(dto);
		return storeDtoList(rs, ana, dto);
	}


	/**
	 * Example output: "SELECT A,B FROM T WHERE A=? FOR UPDATE". The ps parameter is only a local
	 * variable here.
	 */
	private ResultSet doSelect(DtoAnalysisData ana, ColumnOption columnOpt
			, ColumnOption whereOpt, boolean forUpdate, PreparedStatement ps)
			throws SQLException
	{
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append(ana.getColumnNames(columnOpt));
		sb.append(" FROM ");
		sb.append(ana.getTableName());
		// Skipping the WHERE for NO avoids a trailing space.
		if(!whereOpt.equals(ColumnOption.NO)) {
			sb.append(" ");
			sb.append(ana.getWhereStatement(whereOpt));
		}
		if(forUpdate) {
			sb.append(" FOR UPDATE");
		}
		log.info(new StringBuilder("sql=").append(sb.toString()).toString());
		ps = da.createStatement(sb.toString());
		// Bind numbers start at 1. Under NO, bind matches no entry and binds nothing, which fits a
		// query with no placeholders.
		ps = bind(ps, 1, ana, whereOpt);
		return ps.executeQuery();

	}

	/**
	 * conditionDtoのnullでないものを条件にSELECT(FOR UPDATE)し、
	 * レコードがあればdataDtoでUPDATE、なければinsDtoでINSERTする。
	 */
	public int merge(Dto insDto, ColumnOption opt, Dto dataDto, Dto conditionDto)
			throws SQLException, SystemException
	{
		int res = 0;
		// The FOR UPDATE check locks an existing row within the same transaction before the update
		// runs.
		if(selectTestForUpdate(conditionDto)) {
			res = update(dataDto, conditionDto);
		} else {
			res = insert(insDto, opt);
		}
		return res;
	}
	/**
	 * insDto's non-null properties serve as the existence condition, and the same properties
	 * are the WHERE of the update with dataDto.
	 */
	public int merge(Dto insDto, ColumnOption opt, Dto dataDto)
			throws SQLException, SystemException
	{
		int res = 0;
		if(selectTestForUpdate(insDto)) {
			res = update(dataDto, insDto);
		} else {
			// The insert takes its columns from opt, not from the non-null condition properties.
			res = insert(insDto, opt);
		}
		return res;
	}
	public int insert(Dto dto, ColumnOption opt)
			throws SQLException, SystemException
	{
		DtoAnalysisData ana = analyzeDto(dto);
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO ");
		sb.append(ana.getTableName());
		sb.append("(");
		sb.append(ana.getColumnNames(opt));
		sb.append(") VALUES(");
		// 末尾におカンマがつくことを回避
		for(int i = 0; i < ana.getCount(); i++) {
			if(i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		sb.append(")");
		log.info(new StringBuilder("sql=").append(sb.toString()).toString());
		PreparedStatement ps = null;
		int res = 0;
		try {
			ps = da.createStatement(sb.toString());
			// Uses the same opt and map order as the column list, so each value lands in its own
			// column.
			ps = bind(ps, 1, ana, opt);
			res = ps.executeUpdate();
		} finally {
			// The finally block closes the statement even when execution throws.
			closeStatement(ps);
		}
		return res;
	}

	/**
	 * condDTOをSELECTしてExistsなければdataDTOをInsertとして使う。
	 * Existsの確認はプロパティで行う
	 * @param dataDto 実際のデータ
	 * @param opt カラムオプション
	 * @param condDto 存在チェック用データ
	 * @return INSERT件数
	 */
	public int insertNotExists(Dto dataDto, ColumnOption opt, Dto condDto)
			throws SQLException, SystemException
	{
		int res = 0;
		// This check takes no lock; when a match exists, nothing is inserted and 0 is returned.
		if(!selectTest(condDto)) {
			res = insert(dataDto, opt);
		}
		return res;
	}

	public int update(Dto dataDto, Dto conditionDto)
			throws SQLException, SystemException
	{
		return doUpdate(dataDto, conditionDto, ColumnOption.NOT_NULL);
	}
	public int update(Dto dataDto)
			throws SQLException, SystemException
	{
		// The condition is a fresh instance; when it has no non-null properties, the WHERE is
		// empty and every row of the table is updated.
		return doUpdate(dataDto, dataDto.newInstance(), ColumnOption.NOT_NULL);
	}
	public int updateAll(Dto dataDto, Dto conditionDto)
			throws SQLException, SystemException
	{
		return doUpdate(dataDto, conditionDto, ColumnOption.ALL);
	}
	public int updateAll(Dto dataDto)
			throws SQLException, SystemException
	{
		// With ALL, every column is in the SET clause, and null properties are written as SQL
		// NULL.
		return doUpdate(dataDto, dataDto.newInstance(), ColumnOption.ALL);
	}
	/**
	 * dataDtoのカラムをoptに従ってSET句にし、
	 * conditionDtoのnullでないものを条件にUPDATEする。
	 * @param dataDto 更新データ
	 * @param conditionDto 条件データ
	 * @param opt SET句のカラムオプション
	 * @return 更新件数
	 */
	private int doUpdate(Dto dataDto, Dto conditionDto, ColumnOption opt)
			throws SQLException, SystemException
	{
		DtoAnalysisData anaData = analyzeDto(dataDto);
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ");
		sb.append(anaData.getTableName());
		sb.append(" ");
		// Sets anaData's count to the number of SET columns, which is read below to offset the
		// WHERE binds.
		sb.append(anaData.getSetStatement(opt));
		sb.append(" ");
		// SQL文作成
		DtoAnalysisData anaCond = analyzeDto(conditionDto);
		sb.append(anaCond.getWhereStatement(ColumnOption.NOT_NULL));
		log.info(new StringBuilder("sql=").append(sb.toString()).toString());
		PreparedStatement ps = null;
		int res = 0;
		try {
			ps = da.createStatement(sb.toString());
			int bindNo = 1;
			ps = bind(ps, bindNo, anaData, opt);
			// SET placeholders come first in the SQL. Example: 2 SET columns and 1 condition bind
			// to positions 1 and 2, then 3.
			bindNo += anaData.getCount();
			ps = bind(ps, bindNo, anaCond, ColumnOption.NOT_NULL);
			res = ps.executeUpdate();
		} finally {
			closeStatement(ps);
		}
		return res;
	}

	/**
	 * DTO内の値をwhereOptに従って条件にし、レコードを削除する。
	 * 例：
	 * AAA aaa = new AAA();
	 * aaa.setHogeNo(100);
	 * delete(aaa, ColumnOption.NOT_NULL);
	 * @param dto
	 * @param whereOpt
	 * @return 削除件数
	 */
	public int delete(Dto dto, ColumnOption whereOpt)
			throws SQLException, SystemException
	{
		DtoAnalysisData ana = analyzeDto(dto);
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ");
		sb.append(ana.getTableName());
		// Under NO, no WHERE is added and every row of the table is deleted.
		if(!whereOpt.equals(ColumnOption.NO)) {
			sb.append(" ");
			sb.append(ana.getWhereStatement(whereOpt));
		}
		log.info(new StringBuilder("sql=").append(sb.toString()).toString());
		PreparedStatement ps = null;
		int res = 0;
		try {
			ps = da.createStatement(sb.toString());
			ps = bind(ps, 1, ana, whereOpt);
			res = ps.executeUpdate();
		} finally {
			closeStatement(ps);
		}
		return res;
	}
	
	public PreparedStatement createStatement(String sql)
			throws SQLException
	{
		return da.createStatement(sql);
	}


	/**
	 * dtoを解析し、テーブル名、カラム名、カラムデータを取得する。
	 * @param dto
	 * @return
	 */
	private DtoAnalysisData analyzeDto(Dto dto)
			throws SystemException
	{
		Map<String, ColumnData> cdMap = new HashMap<String, ColumnData>();
		// Only methods declared on the DTO class itself are seen, in no guaranteed order. Entries
		// are keyed by getter name so that related getters can share one entry.
		Method methods[] = dto.getClass().getDeclaredMethods();
		String getterPrefix = MethodPrefix.GETTER.getValue();
		int getterLength = getterPrefix.length();
		for(Method method : methods) {
			ColumnData cd = null;
			String methodName = method.getName();
			if(!methodName.startsWith(getterPrefix)) {
				continue;
			}
			// カラムでないものはここで除外
			NotForColumn notFor = method.getAnnotation(NotForColumn.class);
			if(notFor != null) {
				continue;
			}
			// ストリーム長の場合は対象プロパティのカラムデータに長さを設定する。
			StreamLength sl = method.getAnnotation(StreamLength.class);
			// A StreamLength getter returns an Integer length for another property, named by the
			// annotation value. The length is stored on that property's entry, under its getter
			// name, whichever of the two getters is met first.
			if(sl != null) {
				int len = 0;
				try {
					len = (Integer)dto.getClass().getMethod(methodName).invoke(dto);
				} catch(Exception e) {
					e.printStackTrace();
					throw new SystemException(e);
				}
				String originalMethodName =
						new StringBuilder(getterPrefix).append(
								StringUtil.toCapital(sl.value())).toString();
				if(cdMap.containsKey(originalMethodName)) {
					cd = cdMap.get(originalMethodName);
				} else {
					cd = new ColumnData();
					// The column's capital name is the getter name with the prefix stripped; the
					// setter is later looked up by it.
					cd.setCapitalName(originalMethodName.substring(getterLength,
							originalMethodName.length()));
				}
				cd.setLength(len);
				cdMap.put(originalMethodName, cd);  // originalMethodNameで保存する。
				continue;
			}
			// Reuses an entry already made by a StreamLength getter so its length is kept.
			if(cdMap.containsKey(methodName)) {
				cd = cdMap.get(methodName);
			} else {
				cd = new ColumnData();
				cd.setCapitalName(methodName.substring(getterLength,
						methodName.length()));
			}
			// Only the six class names in DataTypes match; any other return type, primitives
			// included, leaves the type unset.
			String returnType = method.getReturnType().getCanonicalName();
			try {
				// データ型の保存
				if(returnType.equals(DataTypes.TYPES_INT.getName())) {
					cd.setType(DataTypes.TYPES_INT);
				} else if(returnType.equals(DataTypes.TYPES_SHORT.getName())) {
					cd.setType(DataTypes.TYPES_SHORT);
				} else if(returnType.equals(DataTypes.TYPES_LONG.getName())) {
					cd.setType(DataTypes.TYPES_LONG);
				} else if(returnType.equals(DataTypes.TYPES_STRING.getName())) {
					cd.setType(DataTypes.TYPES_STRING);
				} else if(returnType.equals(DataTypes.TYPES_BINARY.getName())) {
					cd.setType(DataTypes.TYPES_BINARY);
				} else if(returnType.equals(DataTypes.TYPES_BOOLEAN.getName())) {
					cd.setType(DataTypes.TYPES_BOOLEAN);
				}

				// 値の保存
				cd.setValue(dto.getClass().getMethod(methodName).invoke(dto));
			} catch(Exception e) {
				e.printStackTrace();
				throw new SystemException(e);
			}
			cdMap.put(methodName, cd);
		}
		DtoAnalysisData ana = new DtoAnalysisData();
		// The DTO class must carry the Table annotation, whose value is the table name.
		ana.setTableName(dto.getClass().getAnnotation(
				Table.class).value());
		ana.setColumnDataMap(cdMap);
		return ana;
	}


	/**
	 * ps(PreparedStatement)に値をバインドする
	 * @param ps
	 * @param bindNo 開始バインド番号
	 * @param ana
	 * @param opt
	 * @return ps
	 * @throws SQLException
	 */
	private PreparedStatement bind(PreparedStatement ps, int bindNo
			, DtoAnalysisData ana, ColumnOption opt)
					throws SQLException
	{
		// Iterates the same map values as DtoAnalysisData's renderers with the same filter, so
		// bind positions match the placeholders.
		Collection<ColumnData> view = ana.getColumnDataMap().values();
		for(ColumnData cd : view) {
			Object value = cd.getValue();
			if(opt == ColumnOption.ALL ||
					(opt == ColumnOption.NOT_NULL && value != null)) {
				// A null property, which only ALL includes, is bound as SQL NULL.
				if(value == null) {
					// Post-increment here, because the continue skips the shared bindNo++ below.
					ps.setNull(bindNo++, Types.NULL);
					continue;
				}
				switch(cd.getType()) {
				case TYPES_INT:
					ps.setInt(bindNo, (Integer)value);
					break;
				case TYPES_SHORT:
					ps.setShort(bindNo, (Short)value);
					break;
				case TYPES_LONG:
					ps.setLong(bindNo, (Long)value);
					break;
				case TYPES_STRING:
					ps.setString(bindNo, (String)value);
					break;
				case TYPES_BINARY:
					// The stream length comes from the matching StreamLength getter.
					ps.setBinaryStream(bindNo, (InputStream)value, cd.getLength());
					break;
				case TYPES_BOOLEAN:
					// Booleans are stored as a short, true as 1 and false as 0.
					short newValue = 0;
					if((Boolean)value == true) {
						newValue = 1;
					}
					ps.setShort(bindNo, newValue);
					break;
				}
				bindNo++;
			}
		}
		return ps;
	}


	/**
	 * 解析結果に従ってレコードを取得しDTOが格納されたListを作成する
	 * @param rs (SELECTの結果)
	 * @param ana
	 * @return List<Dto>
	 */
	private List<Dto> storeDtoList(ResultSet rs, DtoAnalysisData ana, Dto dto)
			throws SQLException, SystemException
	{
		List<Dto> list = new ArrayList<Dto>();
		Dto resultDto = storeDto(rs, ana, dto);
		// Stops at the first DTO whose isEmpty() is true, which is the untouched new instance
		// storeDto returns once rs has no rows left.
		while(!resultDto.isEmpty()) {
			list.add(resultDto);
			resultDto = storeDto(rs, ana, dto);
		}
		return list;
	}

	/**
	 * 解析結果に従ってレコードを取得しDTOを作成する
	 * @param rs
	 * @param ana
	 * @return Dto
	 */
	private Dto storeDto(ResultSet rs, DtoAnalysisData ana, Dto dto)
			throws SQLException, SystemException
	{
		// Each call builds a fresh instance from the template; it stays unfilled when there is no
		// next row.
		Dto newDto = dto.newInstance();
		Collection<ColumnData> view = ana.getColumnDataMap().values();
		// Moves rs forward by exactly one row per call.
		if(rs.next()) {
			for(ColumnData cd : view) {
				Object result = null;
				Class params[] = new Class[1];
				try {
					switch(cd.getType()) {
					case TYPES_INT:
						result = rs.getInt(cd.getName());
						// getInt returns 0 for SQL NULL, so wasNull restores null in the property.
						if(rs.wasNull()) {
							result = null;
						}
						params[0] = Class.forName(DataTypes.TYPES_INT.getName());
						break;
					case TYPES_SHORT:
						result = rs.getShort(cd.getName());
						if(rs.wasNull()) {
							result = null;
						}
						params[0] = Class.forName(DataTypes.TYPES_SHORT.getName());
						break;
					case TYPES_LONG:
						result = rs.getLong(cd.getName());
						if(rs.wasNull()) {
							result = null;
						}
						params[0] = Class.forName(DataTypes.TYPES_LONG.getName());
						break;
					case TYPES_STRING:
						result = rs.getString(cd.getName());
						params[0] = Class.forName(DataTypes.TYPES_STRING.getName());
						break;
					case TYPES_BINARY:
						result = rs.getBinaryStream(cd.getName());
						params[0] = Class.forName(DataTypes.TYPES_BINARY.getName());
						break;
					case TYPES_BOOLEAN:
						// SQL NULL reads as 0 here and therefore becomes false; any nonzero value
						// becomes true.
						short value = rs.getShort(cd.getName());
						if(value == 0) {
							result = false;
						} else {
							result = true;
						}
						params[0] = Class.forName(DataTypes.TYPES_BOOLEAN.getName());
						break;
					}
					// The setter name is the setter prefix plus the capital name, and it takes the
					// boxed type. A missing setter surfaces as a SystemException.
					final Method method =
							newDto.getClass().getMethod(
									new StringBuilder(MethodPrefix.SETTER.getValue())
									.append(cd.getCapitalName()).toString(), params);
					method.invoke(newDto, result);
				} catch(SQLException e) {
					e.printStackTrace();
					throw e;
				} catch(Exception e) {
					e.printStackTrace();
					throw new SystemException(e);
				}
			}
		}
		return newDto;
	}

	public void closeStatement(PreparedStatement ps) throws SQLException {
		if(ps != null) {
			ps.close();
		}
	}
	/**
	 * The result set is closed before its statement.
	 */
	public void closeStatement(ResultSet rs, PreparedStatement ps) throws SQLException {
		if(rs != null) {
			rs.close();
		}
		if(ps != null) {
			ps.close();
		}
	}
}
