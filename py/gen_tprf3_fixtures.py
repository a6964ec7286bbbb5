"""Writes the fixtures of uni.apps.Tprf3Compare into test-data/tprf3/ under the working directory:
a seeded synthetic panel and the three-pass regression filter's forecasts, computed with numpy."""
import os
import numpy as np


def const(m):
    return np.column_stack([np.ones(len(m)), m])


def slopes(a, b):
    """The slopes of regressions of each column of b on a, with a constant: a row each."""
    return np.linalg.lstsq(const(a), b, rcond=None)[0][1:].T


def fit(y, X, Z):
    """Passes 1 to 3 on y, X and the proxies Z; gives the forecast for rows of X."""
    phi = slopes(Z, X)
    factors = lambda x: slopes(phi, x.T)
    beta = np.linalg.lstsq(const(factors(X)), y, rcond=None)[0]
    return lambda x: const(factors(x)) @ beta


def proxies(y, X, L):
    Z = y
    for _ in range(1, L):
        Z = np.column_stack([Z, y - fit(y, X, Z)(X)])
    return Z


def forecasts(y, X, Z, procedure, start=(0, 0)):
    """Z is the proxies, or their count for automatic proxies."""
    T = len(y)
    f = np.full((T, 1), np.nan)

    def fore(rows, out):
        Zi = proxies(y[rows], X[rows], Z) if isinstance(Z, int) else Z[rows]
        return fit(y[rows], X[rows], Zi)(X[out])

    if procedure == "IS Full":
        f[:] = fore(np.arange(T), np.arange(T))
    elif procedure == "OOS Recursive":
        for t in range(start[0], T):
            f[t] = fore(np.arange(start[1], t), [t])
    else:
        for t in range(T):
            f[t] = fore(np.delete(np.arange(T), t), [t])
    return f


rng = np.random.default_rng(2015)
T, K, N, PZ = 80, 2, 8, 2
F = rng.normal(size=(T, K))
X = F @ rng.normal(size=(K, N)) + 0.5 * rng.normal(size=(T, N))
y = F @ rng.normal(size=(K, 1)) + 0.3 * rng.normal(size=(T, 1))
Z = F @ rng.normal(size=(K, PZ)) + 0.3 * rng.normal(size=(T, PZ))

out = os.path.join(os.getcwd(), "test-data", "tprf3")
os.makedirs(out, exist_ok=True)
for name, m in {"y": y, "X": X, "Z": Z,
                "fore_is": forecasts(y, X, Z, "IS Full"),
                "fore_is_auto": forecasts(y, X, 2, "IS Full"),
                "fore_oos_rec": forecasts(y, X, Z, "OOS Recursive", (50, 0)),
                "fore_oos_cv": forecasts(y, X, Z, "OOS Cross Val")}.items():
    np.savetxt(os.path.join(out, name + ".csv"), m, delimiter=",")
print("wrote", out)
