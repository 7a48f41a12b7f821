/*
 * Tests the bsu servlet against a local MySQL database by rendering its page through mocked
 * servlet objects. page passes a JDBC URL as the "url" init parameter, captures the response
 * writer in a string, runs init then doGet, and returns the text. listsStudents inserts two rows
 * into stud, checks the page, and deletes the rows afterwards.
 */
package students.web;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class bsuTest {
    static final String URL = "jdbc:mysql://localhost/mpes";

    static String page(String url) throws Exception {
        ServletConfig config = mock(ServletConfig.class);
        when(config.getInitParameter("url")).thenReturn(url);
        HttpServletResponse response = mock(HttpServletResponse.class);
        StringWriter out = new StringWriter();
        when(response.getWriter()).thenReturn(new PrintWriter(out));
        bsu servlet = new bsu();
        servlet.init(config);
        servlet.doGet(mock(HttpServletRequest.class), response);
        return out.toString();
    }

    static void eachRow(Connection c, String sql, String[][] rows) throws SQLException {
        PreparedStatement s = c.prepareStatement(sql);
        for (String[] row : rows) {
            // Each statement has five placeholders, filled from the first five entries of every
            // row.
            for (int i = 0; i < 5; i++) s.setString(i + 1, row[i]);
            s.executeUpdate();
        }
    }

    @Test
    public void listsStudents() throws Exception {
        String[][] rows = {{"Test<b>", "Ann", "123", "f", "2001-02-03"},
                {"Тестов", "Иван", "456", "м", "1999-12-31"}};
        try (Connection c = DriverManager.getConnection(URL, "bsu", "CHANGE_ME")) {
            eachRow(c, "INSERT INTO stud (fio, name, tel, sex, birth) VALUES (?, ?, ?, ?, ?)", rows);
            try {
                String page = page(URL);
                for (String[] row : rows)
                    assertTrue(page, page.contains("<td>" + String.join("</td>" + System.lineSeparator() + "<td>", row)
                            .replace("<b>", "&lt;b&gt;") + "</td>"));
            } finally {
                // This runs in finally, so the rows go even when an assertion fails. LIMIT 1
                // removes one matching row per inserted row.
                eachRow(c, "DELETE FROM stud WHERE fio = ? AND name = ? AND tel = ? AND sex = ? AND birth = ? LIMIT 1", rows);
            }
        }
    }

    @Test
    public void writesErrorsOnPage() throws Exception {
        // Port 1 makes the connection fail, while information_schema connects but has no stud
        // table.
        assertTrue(page("jdbc:mysql://localhost:1/mpes").contains("!!!! Connection falue"));
        assertTrue(page("jdbc:mysql://localhost/information_schema").contains("Unknown table 'stud'"));
    }
}
