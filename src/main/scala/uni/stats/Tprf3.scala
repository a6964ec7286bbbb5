package uni.stats

import uni.data.*
import uni.data.Mat.*

/** The three-pass regression filter of Kelly and Pruitt (2015). */
object Tprf3:
  private def withConst(m: MatD): MatD = MatD.hstack(MatD.ones(m.rows, 1), m)
  /** The slopes of regressions of each column of b on a, with a constant: a row each. */
  private def slopes(a: MatD, b: MatD): MatD = T(lstsq(withConst(a), b)(1 until a.cols + 1, ::))

  /** The filter fitted on y (T×1), X (T×N) and the proxies Z (T×L), all columns at once. */
  class Fit(y: MatD, X: MatD, Z: MatD):
    private val Z1 = withConst(Z)
    private val pass1 = lstsq(Z1, X)
    /** pass 1: the slopes of each column of X on Z, N×L */
    val phi: MatD = T(pass1(1 until Z1.cols, ::))
    /** pass 2: the factors of each row of x, its slopes on phi */
    private def factors(x: MatD): MatD = slopes(phi, T(x))
    /** pass 3: y on the factors, the constant first */
    private val F = withConst(factors(X))
    private val beta = lstsq(F, y)
    def predict(x: MatD): MatD = withConst(factors(x)) ~@ beta
    val y_hat: MatD = F ~@ beta
    private val dof = y.rows - F.cols
    private val s2 = sum((y - y_hat) ~^ 2) / dof
    val adjRsq: Double = 1 - s2 / (sum((y - mean(y)) ~^ 2) / (y.rows - 1))
    /** The covariance of the pass-3 coefficients beta, constant first: s² (F'F)⁻¹. */
    val sigma: MatD = inverse(T(F) ~@ F) * s2
    def pass1columnsRsquared(): IndexedSeq[Double] =
      val rss = ((X - Z1 ~@ pass1) ~^ 2).sum(0)
      val tss = ((X - X.sum(0) / X.rows) ~^ 2).sum(0)
      flatten((rss / tss).map(1 - _))

  def t3prf(y: MatD, X: MatD, Z: MatD): Fit = Fit(y, X, Z)

  /** L proxies: y first, then each time y less the forecast from the proxies so far. */
  private def autoProxies(y: MatD, X: MatD, L: Int): MatD =
    (1 until L).foldLeft(y)((z, _) => MatD.hstack(z, y - Fit(y, X, z).y_hat))

  case class Result(rSquared: Double, forecasts: MatD)

  /**
   * "IS Full" fits all rows; "OOS Recursive" forecasts each row t from start._1 on with a fit on rows
   * start._2 until t; "OOS Cross Val" each row with a fit on all others. Rows without one are NaN.
   */
  def estimate3prf(y: MatD, X: MatD, proxies: Either[Int, MatD], procedure: String,
                   start: (Int, Int) = (0, 0)): Result =
    def forecast(in: Seq[Int], out: Seq[Int]): MatD =
      val (yIn, xIn) = (y(in, ::), X(in, ::))
      Fit(yIn, xIn, proxies.fold(autoProxies(yIn, xIn, _), _(in, ::))).predict(X(out, ::))
    val all = 0 until y.rows
    val f = procedure match
      case "IS Full" => forecast(all, all)
      case "OOS Recursive" =>
        MatD.vstack(all.map(t => if t < start._1 then MatD.row(Double.NaN) else forecast(start._2 until t, Seq(t)))*)
      case "OOS Cross Val" => MatD.vstack(all.map(t => forecast(all.filter(_ != t), Seq(t)))*)
      case p => throw IllegalArgumentException(s"unknown procedure: $p")
    val ok = all.filter(!f(_, 0).isNaN)
    val (yo, fo) = (y(ok, ::), f(ok, ::))
    Result(1 - sum((yo - fo) ~^ 2) / sum((yo - mean(yo)) ~^ 2), f)
