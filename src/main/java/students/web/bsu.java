/*
 * Serves a GET request with an HTML page listing every row of the MySQL table stud. doGet stores
 * the response writer in a shared field, prints a greeting, then calls printStudents, which loads
 * the JDBC driver, connects using the url init parameter and writes one table row per record. pr
 * and pr1 write through that same field, so they work only after doGet has set it. Driver or
 * connection failures are reported on the page and end the listing early.
 */
package students.web;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class bsu extends HttpServlet {
    PrintWriter writer;
    /**
     * Synchronized because all requests share the writer field; without the lock, one request's
     * output could be written to another request's response.
     */
    public synchronized void doGet(HttpServletRequest request,
            HttpServletResponse response)
            throws ServletException, IOException {
        response.setContentType("text/html;charset=utf-8");
        writer = response.getWriter();
        writer.println("<H1>Hello, bsu! или Привет bsu!</H1>");
        printStudents();
        writer.println("<H1>Good bye, bsu! или До свидания bsu!</H1>");
    }

    // Prints a line to the console and to the page.
    public void pr(String s) {
        String h = "<H3>";
        String hh = "</H3>";
        System.out.println(s);
        writer.println(s+"<br>");
        }

    // Prints a heading to the page.
    public void pr1(String s) {
        writer.println("<H2>"+s+"</H2>");
    }

    // Escapes markup for the page.
    static String escape(String s) {
        // Replaces & first so the entities added for < and > are not escaped a second time; for
        // example, a<b&c becomes a&lt;b&amp;c. A null column value turns into the text null
        // through String.valueOf.
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // Loads the students table and prints it as an HTML table.
    public void printStudents() {
        String cls = "com.mysql.jdbc.Driver";
        String url = getInitParameter("url");
        String user = "bsu";
        String pass = "CHANGE_ME";
        String strQuery;
        pr(" cls="+cls);
        try {
            // Registers the driver before DriverManager is asked for a connection; if loading
            // fails, the method reports it and returns, so no table is printed.
            Class.forName(cls);
        } catch (java.lang.ClassNotFoundException ex) {
            pr("!!!! ClassNotFoundException driver not found......");
            pr("!!!! " + ex);
            return;
        }
        Connection c = null;
        ResultSet r = null;
        pr(" url="+url);
        try {
            c = DriverManager.getConnection(url, user, pass);
            strQuery = "SELECT * from "+"stud";
        } catch (SQLException ex) {
            pr("!!!! Connection falue......");
            pr("!!!! " + ex);
            return;
        }
        try {
            Statement s = c.createStatement();
            r = s.executeQuery(strQuery);
            writer.println("<table border=1>");
            while (r.next()) {
                // fio/name/tel/sex/birth
                writer.println("<tr>");
                writer.println("<td>"+escape(r.getString("fio"))+"</td>");
                writer.println("<td>"+escape(r.getString("name"))+"</td>");
                writer.println("<td>"+escape(r.getString("tel"))+"</td>");
                writer.println("<td>"+escape(r.getString("sex"))+"</td>");
                writer.println("<td>"+escape(r.getString("birth"))+"</td>");
                writer.println("</tr>");
            }
                writer.println("</table>");
        } catch (SQLException ex) {
            writer.println(ex.getMessage());
        } finally {
            // c is non-null here, because a failed connect has already returned.
            try {
                c.close();
            } catch (SQLException ex) {
                writer.println(ex.getMessage());
            }
        }

    }
}
