/*
 * Tests the DAO layer against persistence-context.xml; each test starts as alice, with PERSON
 * holding rows 1 to 5 and PERSON_COPY empty. The checks cover creator and modifier stamps on
 * insert and update, and deletes being audited while the session client identifier is set and then
 * cleared. They also cover SqlMapClientABTemplate injecting the table names from TableNames,
 * AbstractRowHandler batching rows, paging data selecting the right page, and OptimisticLockUtil
 * rejecting stale dates.
 */
package ca.on.gov.edu.common.persistence.dao;

import static org.junit.Assert.*;

import ca.on.gov.edu.common.SyncTableNameCacheLoader;
import ca.on.gov.edu.common.exception.ApplicationError;
import ca.on.gov.edu.common.exception.DatabaseErrorException;
import ca.on.gov.edu.common.exception.OptimisticLockException;
import ca.on.gov.edu.common.persistence.model.Auditable;
import ca.on.gov.edu.common.persistence.model.Creatable;
import ca.on.gov.edu.common.persistence.model.PagingData;
import ca.on.gov.edu.common.service.parameter.AbstractPaginationServiceRequest;
import ca.on.gov.edu.common.util.UserCredentialHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

import stubs.oracle.DbmsSession;

import com.ibatis.sqlmap.client.SqlMapClient;

public class PersistenceTest {

	private static ClassPathXmlApplicationContext context;
	private static JdbcTemplate jdbc;
	private static PersonDAO dao;
	private static SqlMapClientABTemplate abTemplate;

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("persistence-context.xml");
		jdbc = context.getBean(JdbcTemplate.class);
		dao = context.getBean(PersonDAO.class);
		abTemplate = context.getBean(SqlMapClientABTemplate.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@Before
	public void fill() {
		UserCredentialHelper.runAs("alice");
		// Both tables are emptied so that ids 1 to 5 can be inserted again without duplicate keys.
		jdbc.execute("delete from PERSON");
		jdbc.execute("delete from PERSON_COPY");
		for (int id = 1; id <= 5; id++) {
			dao.getSqlMapClientTemplate().insert("insert", new Person(id, "person" + id));
		}
	}

	@After
	public void runAsNobody() {
		UserCredentialHelper.removeRunAs();
	}

	@Test
	public void insertStampsCreatedAndModifiedAndUpdateOnlyModified() throws Exception {
		Person person = dao.all("PERSON").get(0);
		assertEquals("alice", person.createdBy);
		assertEquals("alice", person.lastModifiedBy);
		// An insert stamps both dates with the same value.
		assertEquals(person.createdDate, person.lastModifiedDate);

		UserCredentialHelper.runAs("bob");
		person.name = "renamed";
		// The 5 ms pause makes the update's modified date strictly later than the creation date
		// checked below.
		Thread.sleep(5);
		assertEquals(1, dao.update("update", person));
		Person updated = dao.all("PERSON").get(0);
		assertEquals("renamed", updated.name);
		assertEquals("alice", updated.createdBy);
		assertEquals("bob", updated.lastModifiedBy);
		assertTrue(updated.lastModifiedDate.after(updated.createdDate));
	}

	@Test
	public void deleteIsAuditedAndRunsWithTheCallerAsClientIdentifier() {
		DbmsSession.SET_IDENTIFIERS.clear();
		assertEquals(1, dao.delete("delete", 1));
		// Deleting a missing id returns 0 rows, yet it is still audited, which gives the two alice
		// rows checked next.
		assertEquals(0, dao.delete("delete", 99));
		assertEquals(4, dao.all("PERSON").size());
		assertEquals(2, jdbc.queryForInt("select count(*) from DELETE_AUDIT where STATEMENT_NAME = 'delete' and LAST_MODIFIED_BY = 'alice'"));
		// Each delete sets the client identifier to the caller and then clears it to null, so two
		// deletes record alice, null, alice, null.
		assertEquals(java.util.Arrays.asList("alice", null, "alice", null), DbmsSession.SET_IDENTIFIERS);
		assertTrue(DbmsSession.IDENTIFIERS.isEmpty());

		// This template is built by hand rather than taken from the context; it deletes id 2
		// without adding an audit row, so the total stays at 2.
		SqlMapClientAuditableTemplate unaudited = new SqlMapClientAuditableTemplate();
		unaudited.setSqlMapClient(context.getBean(SqlMapClient.class));
		unaudited.afterPropertiesSet();
		assertEquals(1, unaudited.delete("delete", 2));
		assertEquals(2, jdbc.queryForInt("select count(*) from DELETE_AUDIT"));
	}

	@Test
	public void abTemplateHandsTheSyncTableNamesToItsStatements() {
		// The null parameter still works because the template supplies the tableName entry from
		// TableNames.
		assertEquals(5, abTemplate.queryForList("all", null).size());
		Map<String, Object> parameter = new HashMap<String, Object>();
		assertEquals(5, abTemplate.queryForMap("all", parameter, "id").size());
		// The caller's own map is filled in place with tableName = PERSON.
		assertEquals("PERSON", parameter.get("tableName"));

		CopyingRowHandler handler = new CopyingRowHandler(2, abTemplate);
		abTemplate.queryWithRowHandler("all", null, handler);
		// With a batch size of 2, five rows give two full batches of 2 copied during the query;
		// the fifth row waits for handleLastBatch.
		assertEquals(4, jdbc.queryForInt("select count(*) from PERSON_COPY where CREATED_BY = 'alice'"));
		handler.handleLastBatch();
		assertEquals(5, handler.getTotalCount());
		// Batch sizes 2, 2 and 1 add up to the total of 5.
		assertEquals(java.util.Arrays.asList(2, 2, 1), handler.batches);
		assertEquals(5, dao.all("PERSON_COPY").size());
		// The last batch is still held after it is handled, so inserting it a second time hits the
		// row already in PERSON_COPY.
		try {
			handler.handleLastBatch(); // the last row again: a duplicate key
			fail();
		} catch (DatabaseErrorException expected) {
		}
	}

	@Test
	public void pagingDataReadsAPageOfTheTable() {
		AbstractPaginationServiceRequest request = new AbstractPaginationServiceRequest() {
			private static final long serialVersionUID = 1L;
		};
		request.setNumberOfRecordsPerPage(2);
		request.setPageIndex(2);
		request.setSortBy("ID");
		request.setSortAsc(false);
		PagingData paging = request.getPagingData();
		// Page 2 with 2 rows per page starts at record (2 − 1) × 2 + 1 = 3.
		assertEquals(3L, paging.toMap().get("startIndex"));
		List<Person> page = dao.getSqlMapClientTemplate().queryForList("page", paging.toMap());
		assertEquals(2, page.size());
		// Sorted by ID descending, the rows are 5, 4, 3, 2, 1, so records 3 and 4 are ids 3 and 2.
		assertEquals(Integer.valueOf(3), page.get(0).id);
		assertEquals(Integer.valueOf(2), page.get(1).id);
	}

	@Test
	public void optimisticLockFailsOnlyForALaterStoredDate() throws Exception {
		Person person = new Person(1, "x");
		person.lastModifiedDate = new Date(10000);
		// A check date equal to or later than the stored 10000 ms passes, and a null date is
		// accepted; only 9999, earlier than the stored date, throws.
		OptimisticLockUtil.check(person, new Date(10000));
		OptimisticLockUtil.check(person, new Date(10001));
		OptimisticLockUtil.check(person, null);
		try {
			OptimisticLockUtil.check(person, new Date(9999));
			fail();
		} catch (OptimisticLockException e) {
			ApplicationError error = e.getCodeList().get(0);
			// The exception carries a list of error codes; the first is named
			// SEAL.OptimisticLockException.
			assertEquals("SEAL.OptimisticLockException", error.name());
		}
	}

	public static class PersonDAO extends BaseDAO {
		/**
		 * Passes the table as the tableName parameter, so the same "all" statement reads either
		 * PERSON or PERSON_COPY.
		 */
		List<Person> all(String table) {
			return queryForList("all", Collections.singletonMap("tableName", table));
		}

		@Override
		public int update(String statementName, Object parameterObject) {
			return super.update(statementName, parameterObject);
		}

		@Override
		public int delete(String statementName, Object parameterObject) {
			return super.delete(statementName, parameterObject);
		}
	}

	public static class TableNames implements SyncTableNameCacheLoader {
		/**
		 * Supplies the table-name map that SqlMapClientABTemplate merges into statement
		 * parameters, as abTemplateHandsTheSyncTableNamesToItsStatements shows.
		 */
		public Map<String, String> getTableNames() {
			return Collections.singletonMap("tableName", "PERSON");
		}
	}

	static class CopyingRowHandler extends AbstractRowHandler<Person> {
		final List<Integer> batches = new ArrayList<Integer>();

		CopyingRowHandler(int batchSize, SqlMapClientTemplate template) {
			super(batchSize, template);
		}

		/**
		 * Records each batch's size for the test, then inserts every row through the "copy"
		 * statement on the given template.
		 */
		public void batchInsert(List<Person> rows, SqlMapClientTemplate template) {
			batches.add(rows.size());
			for (Person row : rows) {
				template.insert("copy", row);
			}
		}
	}

	public static class Person implements Creatable, Auditable {
		public Integer id;
		public String name, createdBy, lastModifiedBy;
		public Date createdDate, lastModifiedDate;

		/**
		 * iBATIS builds result objects through this no-argument constructor before it calls the
		 * setters.
		 */
		public Person() {
		}

		Person(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public Integer getId() { return id; }
		public void setId(Integer id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getCreatedBy() { return createdBy; }
		public void setCreatedBy(String createdBy) { this.createdBy = createdBy; }
		public Date getCreatedDate() { return createdDate; }
		public void setCreatedDate(Date createdDate) { this.createdDate = createdDate; }
		public String getLastModifiedBy() { return lastModifiedBy; }
		public void setLastModifiedBy(String lastModifiedBy) { this.lastModifiedBy = lastModifiedBy; }
		public Date getLastModifiedDate() { return lastModifiedDate; }
		public void setLastModifiedDate(Date lastModifiedDate) { this.lastModifiedDate = lastModifiedDate; }
	}
}
