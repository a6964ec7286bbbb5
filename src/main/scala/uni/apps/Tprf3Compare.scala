/*
 * Runs the Tprf3 estimators on CSV panels and checks their forecasts against stored reference
 * columns. The panels y, X and Z are loaded from test-data/tprf3 under the working directory. They
 * feed four estimate3prf runs, one per mode or proxy choice, and then one t3prf run. After each
 * run the matching reference file is loaded, and check prints PASS or FAIL from the largest
 * absolute gap in column 0. Results are only printed; a FAIL does not stop later runs.
 */
package uni.apps

import uni.*
import uni.data.{Mat, rows, cols, ~^}
import uni.stats.Tprf3

/** Compare Tprf3 forecasts against reference fixtures.
  *
  * Reads fixtures written by py/gen_tprf3_fixtures.py:
  *   y.csv, X.csv, Z.csv         — input panels  (T×1, T×p_x, T×p_z)
  *   fore_is.csv                 — reference forecasts for "IS Full"
  *   fore_is_auto.csv            — reference forecasts for "IS Full" with 2 factors
  *   fore_oos_rec.csv            — reference forecasts for "OOS Recursive"
  *   fore_oos_cv.csv             — reference forecasts for "OOS Cross Val"
  */
object Tprf3Compare {

  // Rows where either side is NaN are ignored.
  private def maxAbsDiff( a: MatD, b: MatD ): Double =
    // Only column 0 is compared, and rows are taken from a, so b needs at least as many rows.
    // Because worst starts at 0.0, a pair where every row has a NaN yields 0.0 and passes.
    var worst = 0.0
    for i <- 0 until a.rows do
      if !a(i, 0).isNaN && !b(i, 0).isNaN then
        worst = math.max( worst, math.abs( a(i, 0) - b(i, 0) ) )
    worst

  private def check( label: String, got: MatD, ref: MatD, tol: Double = 1e-8 ): Unit =
    val diff = maxAbsDiff( got, ref )
    val status = if diff <= tol then "PASS" else "FAIL"
    printf( "%-22s  %s  max|Δ|=%.3e%n", label, status, diff )
    if diff > tol then
      var shown = 0
      // The guard on shown caps the listing at five mismatched rows, skipping the same NaN rows
      // that maxAbsDiff skips.
      for i <- 0 until got.rows if shown < 5 do
        if !got(i, 0).isNaN && !ref(i, 0).isNaN && math.abs( got(i, 0) - ref(i, 0) ) > tol then
          printf( "  row %3d: scala=%.10f  python=%.10f  diff=%.3e%n",
            i, got(i, 0), ref(i, 0), math.abs( got(i, 0) - ref(i, 0) ) )
          shown += 1

  def main( args: Array[String] ): Unit =
    // Falls back to "." when the user.dir property is absent, making the fixture path relative.
    val rootDir = sys.props.getOrElse( "user.dir", "." )
    val dataDir = s"$rootDir/test-data/tprf3"

    println( s"Loading fixtures from $dataDir ..." )

    def load( name: String ): MatD =
      val p = asPath( s"$dataDir/$name" )
      // A missing file fails fast with IllegalArgumentException before any estimation runs.
      require( isFile( p ), s"Missing fixture: ${posx( p )}  (run py/gen_tprf3_fixtures.py first)" )
      loadMatD( p )

    val y = load( "y.csv" )   // T×1
    val X = load( "X.csv" )   // T×p_x
    val Z = load( "Z.csv" )   // T×p_z
    // T is used below to count valid forecasts, so each forecast matrix must have at least T rows.
    val T = y.rows
    println( s"  y: ${y.rows}×${y.cols}  X: ${X.rows}×${X.cols}  Z: ${Z.rows}×${Z.cols}" )
    println()

    // ── IS Full with proxies Z ────────────────────────────────────────────────
    val r_is = Tprf3.estimate3prf( y, X, Right( Z ), "IS Full" )
    val ref_is = load( "fore_is.csv" )
    printf( "IS Full        R²=%.6f  fore[0]=%.10f%n", r_is.rSquared, r_is.forecasts(0, 0) )
    check( "IS Full", r_is.forecasts, ref_is )

    // ── IS Full with 2 automatic proxies ──────────────────────────────────────
    val r_ia = Tprf3.estimate3prf( y, X, Left( 2 ), "IS Full" )
    val ref_ia = load( "fore_is_auto.csv" )
    printf( "IS Full auto   R²=%.6f  fore[0]=%.10f%n", r_ia.rSquared, r_ia.forecasts(0, 0) )
    check( "IS Full auto", r_ia.forecasts, ref_ia )

    // ── OOS Recursive ─────────────────────────────────────────────────────────
    val r_or = Tprf3.estimate3prf(
      y, X, Right( Z ), "OOS Recursive", start = (50, 0) )
    val ref_or = load( "fore_oos_rec.csv" )
    // NaN marks rows with no out-of-sample forecast; n_valid counts the rest.
    val n_or   = (0 until T).count( i => !r_or.forecasts(i, 0).isNaN )
    printf( "OOS Recursive  R²=%.6f  n_valid=%d%n", r_or.rSquared, n_or )
    check( "OOS Recursive", r_or.forecasts, ref_or )

    // ── OOS Cross Val ─────────────────────────────────────────────────────────
    val r_cv = Tprf3.estimate3prf( y, X, Right( Z ), "OOS Cross Val" )
    val ref_cv = load( "fore_oos_cv.csv" )
    val n_cv   = (0 until T).count( i => !r_cv.forecasts(i, 0).isNaN )
    printf( "OOS Cross Val  R²=%.6f  n_valid=%d%n", r_cv.rSquared, n_cv )
    check( "OOS Cross Val", r_cv.forecasts, ref_cv )

    // ── Tprf3: t3prf(y, X, Z) ─────────────────────────────────────────────────
    println()
    println( "── Tprf3 IS Full: t3prf ─────────────────────────────────────────────────" )
    val result = Tprf3.t3prf( y, X, Z )
    // Compute R² from y_hat
    val rss = Mat.sum( (y - result.y_hat) ~^ 2.0 )
    val ssy = Mat.sum( (y - Mat.mean( y )) ~^ 2.0 )
    // R² is 1 − rss/ssy; for example, ssy = 10 and rss = 2 give 0.8, while a constant y gives ssy
    // = 0 and a non-finite result.
    val r2  = (ssy - rss) / ssy
    printf( "fast           R²=%.6f  yhat[0]=%.10f  adjR²=%.6f%n",
      r2, result.y_hat(0, 0), result.adjRsq )
    // The t3prf fitted values are checked against the same fore_is.csv reference as the first IS
    // Full run.
    check( "fast vs Python ref", result.y_hat, ref_is )
    println()
    val p1r2 = result.pass1columnsRsquared()
    printf( "phi: %d×%d  sigma: %d×%d  pass1R²[0]=%.4f%n",
      result.phi.rows, result.phi.cols, result.sigma.rows, result.sigma.cols,
      if p1r2.nonEmpty then p1r2(0) else Double.NaN )

    println()
    println( "Done." )

}
